/**
 * Tunnel (type 9): flags and height, kept as read.
 */
public class Attribute004b extends BlockAttribute {
	/**
	 * Both words are kept raw so toWords gives them back unchanged.
	 */
	protected char flags, height;
	
	protected void readBody(char[] words, int p, int n) {
		flags = words[p];
		height = words[p + 1];
	}
	
	public char[] toWords() {
		// Tunnel is not counted, so join adds no count word: the result is ID, flags, height.
		return join(0, new char[] { flags, height });
	}
	
	protected String contents() {
		return "flags " + Integer.toHexString(flags) + ", height " + Integer.toHexString(height);
	}
}
