import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * An internal frame with a table of a list's elements, a right-click menu to add and remove rows,
 * and an optional data view below the table showing details of the selection.
 */
public abstract class ListView extends JInternalFrame implements ActionListener, ListSelectionListener {
	// The four row commands, in menu order; subclasses address the items by index.
	protected static final String[] menuItems = {
		"Add row", "Insert row", "Add row after selection", "Remove selected rows"
	};
	
	protected String viewName;
	protected JPopupMenu menu = new JPopupMenu();
	protected ListTableModel model = new ListTableModel();
	protected JTable jTable = new JTable(model);
	protected DefaultDataView dataView;
	protected JScrollPane tablePane = new JScrollPane(jTable);
	
	public ListView(String name, String columnName, DefaultDataView dataView) {
		// Resizable, closable and iconifiable, but not maximizable.
		super(name, true, true, false, true);
		setName(name);
		// Set before the structure change, so the header shows the name.
		model.columnName = columnName;
		model.fireTableStructureChanged();
		// Keeps the index column narrow.
		jTable.getColumnModel().getColumn(0).setMaxWidth(60);
		for (int i = 0; i < menuItems.length; i++) {
			JMenuItem item = new JMenuItem(menuItems[i]);
			item.addActionListener(this);
			menu.add(item);
		}
		// The table fills the pane, so the menu also opens below the last row of a short list.
		jTable.setFillsViewportHeight(true);
		jTable.setComponentPopupMenu(menu);
		// Selection changes reach valueChanged, which subclasses override to fill their data view.
		jTable.getSelectionModel().addListSelectionListener(this);
		setDataView(dataView);
		setVisible(true);
	}
	
	public void setList(Vector list) {
		// The list is kept as given; edits in the table change the caller's list.
		model.list = list;
		model.fireTableDataChanged();
	}
	
	public Vector getList() {
		return model.getList();
	}
	
	public Object[] getSelectedValues() {
		int[] rows = jTable.getSelectedRows();
		Object[] values = new Object[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// Table rows are taken as list indices, so the rows must not be sorted.
			values[i] = getList().get(rows[i]);
		}
		return values;
	}
	
	/**
	 * Shows the data view's component below the table, in a split pane that is the content pane's
	 * only child; null leaves the table alone.
	 */
	public void setDataView(DefaultDataView dataView) {
		this.dataView = dataView;
		// Removes the old split, so the table pane has only one parent.
		getContentPane().removeAll();
		if (dataView == null) {
			getContentPane().add(tablePane);
		} else {
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePane, dataView.getComponent());
			// Extra space is shared evenly between the table and the data view.
			split.setResizeWeight(0.5);
			getContentPane().add(split);
		}
		// Needed because the children change while the frame may already be showing.
		revalidate();
		repaint();
	}
	
	public DefaultDataView getDataView() {
		return dataView;
	}
	
	/**
	 * Repaints the rows after their elements changed, keeping the selection.
	 */
	public void dataChanged() {
		// Only a repaint, since fireTableDataChanged would clear the selection.
		jTable.repaint();
	}
	
	public void setName(String name) {
		super.setName(name);
		viewName = name;
		setTitle(name);
	}
	
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Items 0-2 map by index to addRow modes 0-2.
		for (int i = 0; i < 3; i++) {
			if (menuItems[i].equals(command)) addRow(i);
		}
		if (menuItems[3].equals(command)) removeSelectedRows();
	}
	
	public void valueChanged(ListSelectionEvent e) {
	}
	
	/**
	 * The element a new row holds.
	 */
	protected Object newElement() {
		// Unless a subclass overrides this, the new row holds null.
		return null;
	}
	
	/**
	 * Adds a new element at the end (mode 0), at the first selected row (1) or after the last
	 * selected row (2); with no selection, modes 1 and 2 add at the top.
	 */
	protected void addRow(int mode) {
		int[] rows = jTable.getSelectedRows();
		int row = 0;
		if (mode == 0) {
			// Mode 0 ignores the selection.
			row = getList().size();
		} else if (rows.length > 0) {
			// Example: with rows 2 and 5 selected, mode 1 inserts at 2 and mode 2 at 6.
			row = mode == 1 ? rows[0] : rows[rows.length - 1] + 1;
		}
		// newElement is called for each row, so rows never share an element.
		getList().add(row, newElement());
		// This also clears the selection.
		model.fireTableDataChanged();
	}
	
	protected void removeSelectedRows() {
		int[] rows = jTable.getSelectedRows();
		// From the highest index down, so the indices still to remove stay valid.
		for (int i = rows.length - 1; i >= 0; i--) {
			getList().remove(rows[i]);
		}
		model.fireTableDataChanged();
	}
	
	/**
	 * Column 0 is the row index, column 1 the element, whose class is the column's class so that
	 * editors can be set by element class.
	 */
	public class ListTableModel extends AbstractTableModel {
		protected Vector list;
		protected String columnName;
		protected boolean editable;
		
		public Vector getList() {
			return list;
		}
		
		public void setEditable(boolean editable) {
			this.editable = editable;
		}
		
		public int getRowCount() {
			// With no list set, the table shows no rows.
			return list == null ? 0 : list.size();
		}
		
		public int getColumnCount() {
			return 2;
		}
		
		public String getColumnName(int column) {
			return column == 0 ? "#" : columnName;
		}
		
		public Class getColumnClass(int column) {
			if (column == 0) return Integer.class;
			// The first element's class, which all elements are assumed to share; an empty list or
			// a null first element gives Object.
			return getRowCount() > 0 && list.get(0) != null ? list.get(0).getClass() : Object.class;
		}
		
		public boolean isCellEditable(int row, int column) {
			// Only the element column, and only after setEditable(true).
			return editable && column == 1;
		}
		
		public Object getValueAt(int row, int column) {
			// The index shown is 0-based.
			return column == 0 ? Integer.valueOf(row) : list.get(row);
		}
		
		// An editor's value replaces the element.
		public void setValueAt(Object value, int row, int column) {
			list.set(row, value);
		}
	}
}
