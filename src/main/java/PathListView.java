/*
 * A table view of a PathList whose selection drives a path detail view. The first finished
 * selection creates a PathView and registers it as a listener; each selection then goes first to
 * this view's listeners and then to the list's own listeners. Replacing the list drops the detail
 * view so the next selection builds a new one. The table is read-only and the first four menu
 * entries are disabled.
 */
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;

public class PathListView extends ListView {
	protected Vector pathSelectionListeners = new Vector();
	
	public PathListView(String name) {
		super(name, "Path", null);
		menu.getComponent(0).setEnabled(false);
		menu.getComponent(1).setEnabled(false);
		menu.getComponent(2).setEnabled(false);
		menu.getComponent(3).setEnabled(false);
		model.setEditable(false);
	}
	
	protected void removeSelectedRows() {
		int[] selectedRows = jTable.getSelectedRows();
		// Removes from the highest index down so earlier removals do not shift the rows still to
		// go; with rows 1 and 3 selected, row 3 is removed first.
		for (int i = selectedRows.length - 1; i >=0 ; i--) {
			model.getList().remove(selectedRows[i]);
		}
		model.fireTableDataChanged();
	}

	/**
	 * Mode 0 appends, 1 inserts at the selected row, 2 inserts after the last selected row; with
	 * no selection, modes 1 and 2 insert at the top.
	 */
	protected void addRow(int mode) {
		PathList list = (PathList)model.getList();
		int row = 0;
		switch(mode) {
		case 0: // at the end
			row = list.size();
		break;
		case 1: // at the selected row
			row = jTable.getSelectedRow();
			if (row == -1) row = 0;
		break;
		case 2: // after the last selected row
			int[] selectedRows = jTable.getSelectedRows();
			if (selectedRows.length == 0) {
				row = 0;
			} else {
				row = selectedRows[selectedRows.length - 1] + 1;
			}
		break;
		}
		
		list.add(row, new Path());
		model.fireTableDataChanged();
	}
	
	public void setList(PathList list) {
		super.setList(list);
		// Clears the detail view, which stops listening; the next selection creates a fresh one.
		removePathSelectionListener((PathView)dataView);
		setDataView(null);
	}
	
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		if (getDataView() == null) {
			setDataView(new PathView());
			addPathSelectionListener((PathView)dataView);
		}
		Object[] paths = getSelectedValues();
		for(int i = 0; i < pathSelectionListeners.size(); i++) {
			((PathSelectionListener)pathSelectionListeners.elementAt(i)).pathsSelected(paths);
		}
		((PathList)getList()).pathsSelected(paths);
	}

	public void addPathSelectionListener(PathSelectionListener l) {
		pathSelectionListeners.add(l);
	}
	
	public void removePathSelectionListener(PathSelectionListener l) {
		pathSelectionListeners.remove(l);
	}
	
	public Object drag() {
		return null;
	}
	
	public void drop(Object object) {
	}
}
