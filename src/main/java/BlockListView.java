// SKELETON
public class BlockListView extends ListView {
	public BlockListView(String name) { super(name, "", null); }
	protected void addRow(int mode) {}
	protected void removeSelectedRows() {}
}
