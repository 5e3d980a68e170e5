/*
 * Vector of TextureMap entries, cast back by index through textureAt.
 */
import java.util.Vector;

public class TextureList extends Vector {
	public TextureMap textureAt(int i) {
		return (TextureMap)super.elementAt(i);
	}
}
