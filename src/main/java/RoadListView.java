// SKELETON
public class RoadListView extends ListView {
	public RoadListView(String name) { super(name, "", null); }
	protected void addRow(int mode) {}
	protected void removeSelectedRows() {}
}
