// SKELETON
public class HeightListView extends ListView {
	public HeightListView(String name) { super(name, "", null); }
	protected void addRow(int mode) {}
	protected void removeSelectedRows() {}
}
