/**
 * Receives the paths selected in a view, as an Object array.
 */
public interface PathSelectionListener {
	public void pathsSelected(Object[] paths);
}
