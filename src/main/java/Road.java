/**
 * A road: a flags word and the blocks it runs through.
 */
public class Road {
	protected int flags;
	protected int[] blocks;
	
	public Road() {
		this(0, new int[0]);
	}
	
	public Road(int flags, int[] blocks) {
		this.flags = flags;
		this.blocks = blocks;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public int[] getBlocks() {
		return blocks;
	}
	
	/**
	 * Hex flags, a colon, then each block in hex: flags 1 with blocks 2 and 3 prints "1: 2 3".
	 */
	public String toString() {
		String s = Integer.toHexString(flags) + ":";
		for (int i = 0; i < blocks.length; i++) {
			s += " " + Integer.toHexString(blocks[i]);
		}
		return s;
	}
}
