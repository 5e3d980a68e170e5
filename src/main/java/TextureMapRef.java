/**
 * An index into a texture list; 0xffff means no texture.
 */
public class TextureMapRef {
	protected int index;
	protected TextureList list;
	
	public TextureMapRef(int index, TextureList list) {
		this.index = index;
		this.list = list;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setList(TextureList list) {
		this.list = list;
	}
	
	/**
	 * Returns the list's entry, or null for 0xffff or an index past the list.
	 */
	public TextureMap getTextureMap() {
		// 0xffff and indices past the end give null instead of throwing.
		if (list == null || index == 0xffff || index >= list.size()) return null;
		return list.textureAt(index);
	}
	
	public String toString() {
		// Hex, so the no-texture marker prints as "ffff".
		return Integer.toHexString(index);
	}
}
