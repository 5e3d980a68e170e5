/*
 * Vector of Vertex3D that also keeps its own selection listeners; verticesSelected hands each of
 * them the same array, and VertexRef indexes resolve against this list.
 */
import java.util.Vector;

/**
 * A list of vertices that relays selection events to its own listeners.
 */
public class VertexList extends Vector {
	protected Vector vertexSelectionListeners = new Vector();
	
	public Vertex3D vertexAt(int i) {
		return (Vertex3D)super.elementAt(i);
	}
	
	/**
	 * An index past the end throws, just as vertexAt does.
	 */
	public Vertex3D getVertex(VertexRef ref) {
		return vertexAt(ref.getIndex());
	}
	
	public void addVertexSelectionListener(VertexSelectionListener l) {
		vertexSelectionListeners.add(l);
	}
	
	public void removeVertexSelectionListener(VertexSelectionListener l) {
		vertexSelectionListeners.remove(l);
	}
	
	/**
	 * Listeners are called in the order they were added.
	 */
	public void verticesSelected(Object[] selection) {
		for (int i = 0; i < vertexSelectionListeners.size(); i++) {
			((VertexSelectionListener)vertexSelectionListeners.elementAt(i)).verticesSelected(selection);
		}
	}
}
