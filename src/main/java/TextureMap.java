import java.awt.Image;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * A texture name, whose image is looked up in the folders of the texture path.
 */
public class TextureMap {
	protected static final String[] extensions = { ".png", ".jpg", ".gif", ".bmp" };
	
	protected String name;
	protected Vector texturePath;
	
	public TextureMap(String name, Vector texturePath) {
		this.name = name;
		this.texturePath = texturePath;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * The name without folder or extension.
	 */
	public String getShortName() {
		String s = new File(name).getName();
		int dot = s.lastIndexOf('.');
		// dot > 0 keeps a name that only starts with a dot whole: ".png" stays ".png" and
		// "road.png" becomes "road".
		return dot > 0 ? s.substring(0, dot) : s;
	}
	
	/**
	 * Returns the first image found for the name in the texture path, or null when there is none.
	 */
	public Image getImage() {
		if (texturePath == null) return null;
		for (int i = 0; i < texturePath.size(); i++) {
			for (int j = 0; j < extensions.length; j++) {
				// Folders are tried in path order, and within each folder the extensions in array
				// order; the first file that exists wins.
				File f = new File(texturePath.elementAt(i).toString(), getShortName() + extensions[j]);
				try {
					if (f.exists()) return ImageIO.read(f);
				} catch (Exception e) {
					// A file that fails to read is reported, and the search goes on with the next
					// candidate.
					System.err.println("TextureMap.getImage: " + e);
				}
			}
		}
		return null;
	}
	
	public String toString() {
		return name;
	}
}
