import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;

/**
 * The blocks; the data view shows the first selected block's perimeter points and attributes.
 */
public class BlockListView extends ListView {
	protected JList perimeter = new JList(), attributes = new JList();
	
	public BlockListView(String name) {
		// No data view yet; the tabbed one below replaces it.
		super(name, "Block", null);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Perimeter", new JScrollPane(perimeter));
		tabs.addTab("Attributes", new JScrollPane(attributes));
		setDataView(new DefaultDataView(tabs));
	}
	
	protected Object newElement() {
		return new Block();
	}
	
	public void valueChanged(ListSelectionEvent e) {
		// Skips the events sent while a drag selection is still changing.
		if (e.getValueIsAdjusting()) return;
		Object[] blocks = getSelectedValues();
		// With nothing selected, an empty block empties the lists.
		Block block = blocks.length > 0 ? (Block)blocks[0] : new Block();
		// Only the first selected block is shown, even when several are selected.
		perimeter.setListData(block.getPerimeter());
		attributes.setListData(block.getAttributes());
	}
}
