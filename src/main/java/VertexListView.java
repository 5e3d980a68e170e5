import javax.swing.event.ListSelectionEvent;

/**
 * The vertices; a selection goes to the vertex list, whose listeners (the terrain) mark them.
 */
public class VertexListView extends ListView {
	public VertexListView(String name) {
		super(name, "X, Y, Z", null);
	}
	
	protected Object newElement() {
		return new Vertex3D(0, 0, 0);
	}
	
	public void valueChanged(ListSelectionEvent e) {
		// Skips events while the selection is still changing, so listeners get only the final
		// selection.
		if (e.getValueIsAdjusting()) return;
		((VertexList)getList()).verticesSelected(getSelectedValues());
	}
}
