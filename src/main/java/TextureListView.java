// SKELETON
public class TextureListView extends ListView {
	public TextureListView(String name) { super(name, "", null); }
	protected void addRow(int mode) {}
	protected void removeSelectedRows() {}
}
