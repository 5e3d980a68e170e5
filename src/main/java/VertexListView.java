// SKELETON
public class VertexListView extends ListView {
	public VertexListView(String name) { super(name, "", null); }
	protected void addRow(int mode) {}
	protected void removeSelectedRows() {}
}
