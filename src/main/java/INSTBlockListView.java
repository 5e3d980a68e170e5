/*
 * Lists blocks and fills one list with the first selected block's INST components, refreshing once
 * the selection settles.
 */
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/**
 * The blocks; the data view shows the first selected block's INST components.
 */
public class INSTBlockListView extends ListView {
	protected JList components = new JList();
	
	public INSTBlockListView(String name) {
		super(name, "Block", null);
		setDataView(new DefaultDataView(new JScrollPane(components)));
	}
	
	protected Object newElement() {
		return new Block();
	}
	
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		Object[] blocks = getSelectedValues();
		// With nothing selected, an empty block clears the list.
		Block block = blocks.length > 0 ? (Block)blocks[0] : new Block();
		components.setListData(block.getINSTList());
	}
}
