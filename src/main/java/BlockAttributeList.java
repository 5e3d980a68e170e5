/*
 * A Vector of block attributes; attributeAt casts each element it returns.
 */
import java.util.Vector;

public class BlockAttributeList extends Vector {
	public BlockAttribute attributeAt(int i) {
		return (BlockAttribute)super.elementAt(i);
	}
}
