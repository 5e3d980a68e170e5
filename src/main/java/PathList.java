/*
 * A Vector of Path objects that also relays selection events: pathsSelected passes the selected
 * paths to each registered PathSelectionListener in the order they were added.
 */
import java.util.Vector;

public class PathList extends Vector {
	protected Vector pathSelectionListeners = new Vector();
	
	public Path pathAt(int i) {
		return (Path)super.elementAt(i);
	}
	
	public void addPathSelectionListener(PathSelectionListener l) {
		pathSelectionListeners.add(l);
	}
	
	public void removePathSelectionListener(PathSelectionListener l) {
		pathSelectionListeners.remove(l);
	}
	
	protected void firePathSelection(Object[] paths) {
		for(int i = 0; i < pathSelectionListeners.size(); i++) {
			((PathSelectionListener)pathSelectionListeners.elementAt(i)).pathsSelected(paths);
		}
	}
	
	public void pathsSelected(Object[] paths) {
		firePathSelection(paths);
	}
}
