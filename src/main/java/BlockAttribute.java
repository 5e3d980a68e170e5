import java.io.IOException;

/**
 * One attribute of a block. Its first word is the ID: bit 7 marks the last attribute of a block,
 * bits 3-6 are the type and bits 0-2 the subtype. A counted type takes its count n from the
 * subtype, or from the next word when the subtype is 0.
 */
public abstract class BlockAttribute {
	// Names by type
	protected static final String[] names = {
		"Road strip", "Sidewalk strip", "Rectangle strip", "Sliver", "Crosswalk",
		"Road triangle fan", "Triangle fan", "Facade bound", "Divided road", "Tunnel",
		"Texture", "Facade", "Roof triangle fan"
	};
	
	protected int id;
	
	public int getID() {
		return id;
	}
	
	/** Reads one attribute starting at words[offset]; it spans toWords().length words. */
	public static BlockAttribute read(char[] words, int offset) throws IOException {
		try {
			int id = words[offset];
			BlockAttribute a;
			// Bits 3-6 pick the class; for types 3 and 6, bit 7 also picks the class for last or
			// not last.
			switch ((id >> 3) & 15) {
				case 0: a = new Attribute0080(); break;
				case 2: a = new Attribute0090(); break;
				case 3: a = (id & 0x80) != 0 ? new Attribute009c() : new Attribute001c(); break;
				case 6: a = (id & 0x80) != 0 ? new Attribute00b0() : new Attribute0030(); break;
				case 8: a = new Attribute00c0(); break;
				case 9: a = new Attribute004b(); break;
				case 10: a = new TextureAttribute(); break;
				case 11: a = new AttributeFacade(); break;
				case 12: a = new Attribute0060(); break;
				// These types have no fields of their own beyond the vertex references.
				case 1: case 4: case 5: case 7: a = new VertexListAttribute(); break;
				// Types 13-15 have no class and no name.
				default: throw new IOException("Unknown attribute type");
			}
			// Set before isCounted and readBody, since subclasses read their type from id.
			a.id = id;
			int p = offset + 1;
			int n = 0;
			// Example: ID 0x33 is type 6 with subtype 3, so n is 3 and no count word follows; ID
			// 0x30 takes n from the next word.
			if (a.isCounted()) n = (id & 7) != 0 ? id & 7 : words[p++];
			a.readBody(words, p, n);
			return a;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Running past the array is reported as a format error.
			throw new IOException("Block attribute runs past the end of its block");
		}
	}
	
	/** All of the attribute's words, its first (ID) word included, as read. */
	public abstract char[] toWords();
	
	// Reads the words after the ID and count words; n is the count
	protected abstract void readBody(char[] words, int p, int n);
	
	// Whether the type has a count
	protected boolean isCounted() {
		return false;
	}
	
	// The ID word, the count word when the subtype holds no count, then the body
	protected char[] join(int n, char[] body) {
		// c is 1 when a count word sits between the ID and the body.
		int c = isCounted() && (id & 7) == 0 ? 1 : 0;
		char[] w = new char[1 + c + body.length];
		w[0] = (char)id;
		if (c == 1) w[1] = (char)n;
		System.arraycopy(body, 0, w, 1 + c, body.length);
		return w;
	}
	
	// The contents shown by toString
	protected abstract String contents();
	
	public String toString() {
		// read rejects types 13-15, for which names has no entry.
		return names[(id >> 3) & 15] + " (" + Integer.toHexString(id) + "): " + contents();
	}
	
	public static String getAttributeNames() {
		String s = "";
		for (int i = 0; i < names.length; i++) {
			// Example: type 8 is listed as 40, its ID with subtype and last bit clear.
			s += String.format("%02x  %s\n", i << 3, names[i]);
		}
		return s;
	}
}
