// SKELETON (contract only) - to be replaced
import java.io.IOException;
public abstract class BlockAttribute {
	protected int id;
	public int getID() { return id; }
	/** Reads one attribute starting at words[offset]; it spans toWords().length words. */
	public static BlockAttribute read(char[] words, int offset) throws IOException { throw new IOException("todo"); }
	/** All of the attribute's words, its first (ID) word included, as read. */
	public abstract char[] toWords();
	public static String getAttributeNames() { return ""; }
}
