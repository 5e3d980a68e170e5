/**
 * Divided road (type 8): flags, divider texture, divider height x 256, then sections of 6
 * references: sidewalk, road, divider, divider, road, sidewalk.
 */
public class Attribute00c0 extends RoadAttribute {
	protected int flags;
	protected TextureMapRef texture;
	protected int height;
	
	// Divider type: 1 flat, 2 raised with walls, 3 raised slanted
	public int getType() {
		// Low 4 bits only; the cap flags 64 and 128 lie above them.
		return flags & 15;
	}
	
	// 64: cap at the first section, 128: cap at the last
	public boolean getFlag(int mask) {
		return (flags & mask) != 0;
	}
	
	public float getHeight() {
		// Stored as height x 256, so a word of 384 reads back as 1.5.
		return height / 256f;
	}
	
	public TextureMapRef getTextureMap() {
		return texture;
	}
	
	protected int readHead(char[] words, int p) {
		flags = words[p];
		texture = new TextureMapRef(words[p + 1], null);
		height = words[p + 2];
		// Three head words; the sections of 6 references follow them.
		return 3;
	}
	
	protected char[] head() {
		return new char[] { (char)flags, (char)texture.getIndex(), (char)height };
	}
	
	protected String contents() {
		return "flags " + Integer.toHexString(flags) + ", texture " + texture + ", height " + getHeight() + ", " + super.contents();
	}
}
