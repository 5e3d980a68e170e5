/*
 * A Vector of PathPoint objects that relays point-selection events: pathPointsSelected passes the
 * selected points to each registered PathPointSelectionListener in registration order.
 */
import java.util.Vector;

public class PathPointList extends Vector {
	protected Vector pathPointSelectionListeners = new Vector();
	
	/**
	 * Casts the element, so an entry that is not a PathPoint throws ClassCastException.
	 */
	public PathPoint pathPointAt(int i) {
		return (PathPoint)super.elementAt(i);
	}
	
	public void addPathPointSelectionListener(PathPointSelectionListener l) {
		pathPointSelectionListeners.add(l);
	}
	
	public void removePathPointSelectionListener(PathPointSelectionListener l) {
		pathPointSelectionListeners.remove(l);
	}
	
	protected void firePathPointSelection(Object[] pathPoints) {
		for(int i = 0; i < pathPointSelectionListeners.size(); i++) {
			((PathPointSelectionListener)pathPointSelectionListeners.elementAt(i)).pathPointsSelected(pathPoints);
		}
	}
	
	public void pathPointsSelected(Object[] pathPoints) {
		firePathPointSelection(pathPoints);
	}
}
