/**
 * List view whose new rows are textures with an empty name, searched in Config.texturePath.
 */
public class TextureListView extends ListView {
	public TextureListView(String name) {
		super(name, "Texture", null);
	}
	
	protected Object newElement() {
		return new TextureMap("", Config.texturePath);
	}
}
