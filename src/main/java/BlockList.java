/*
 * A Vector of blocks; blockAt casts each element it returns.
 */
import java.util.Vector;

public class BlockList extends Vector {
	public Block blockAt(int i) {
		return (Block)super.elementAt(i);
	}
}
