/*
 * Vector of VertexRef entries, cast back by index through referenceAt.
 */
import java.util.Vector;

public class VertexRefList extends Vector {
	public VertexRef referenceAt(int i) {
		return (VertexRef)super.elementAt(i);
	}
}
