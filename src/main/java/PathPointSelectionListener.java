/**
 * Receives the path points selected in a view, as an Object array.
 */
public interface PathPointSelectionListener {
	public void pathPointsSelected(Object[] pathPoints);
}
