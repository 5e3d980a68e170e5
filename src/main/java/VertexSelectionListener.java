/**
 * Receives the currently selected vertices.
 */
public interface VertexSelectionListener {
	/**
	 * Called with the selected elements each time a selection in a vertex view is finished.
	 */
	public void verticesSelected(Object[] selection);
}
