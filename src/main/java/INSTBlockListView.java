// SKELETON
public class INSTBlockListView extends ListView {
	public INSTBlockListView(String name) { super(name, "", null); }
	protected void addRow(int mode) {}
	protected void removeSelectedRows() {}
}
