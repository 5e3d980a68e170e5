/*
 * A Vector of INST components; componentAt casts each element it returns.
 */
import java.util.Vector;

public class INSTList extends Vector {
	public INSTComponent componentAt(int i) {
		return (INSTComponent)super.elementAt(i);
	}
}
