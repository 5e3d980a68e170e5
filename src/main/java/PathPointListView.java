/*
 * An editable table view of a PathPointList: each finished selection is forwarded to the list,
 * which notifies its listeners. The view can be built from, and saved to, an XML options element
 * that carries only the view name.
 */
import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PathPointListView extends ListView implements PathPointSelectionListener{
	public PathPointListView(String name) {
		super(name, "Unknown2, X, Y, Z", null);
		initialize();
	}
	
	public PathPointListView(Element options) {
		super("", "-", null);
		initialize();
		setOptions(options);
	}
	
	protected void initialize() {
		menu.getComponent(0).setEnabled(false);
		menu.getComponent(1).setEnabled(false);
		menu.getComponent(2).setEnabled(false);
		menu.getComponent(3).setEnabled(false);
		model.setEditable(true);
	}
	
	public void setOptions(Element options) {
		setName(options.getAttribute("NAME"));
	}
	
	public Element getOptions(Document options) {
		// The element is named VERTEX_LIST_VIEW and keeps the view name in its NAME attribute,
		// which setOptions reads back.
		Element e = options.createElement("VERTEX_LIST_VIEW");
		e.setAttribute("NAME", viewName);
		return e;
	}
	
	public void actionPerformed(ActionEvent e) {
	}
	
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		Object[] pathPoints = getSelectedValues();
		((PathPointList)getList()).pathPointsSelected(pathPoints);
	}
	
	public Object drag() {
		return null;
	}
	
	public void drop(Object object) {
	}

	protected void removeSelectedRows() {
		int[] selectedRows = jTable.getSelectedRows();
		for (int i = selectedRows.length - 1; i >=0 ; i--) {
			model.getList().remove(selectedRows[i]);
		}
		model.fireTableDataChanged();
	}

	/**
	 * The mode is ignored; new points always go at the end.
	 */
	protected void addRow(int mode) {
		model.getList().add(new PathPoint());
		model.fireTableDataChanged();
	}

	public void pathPointsSelected(Object[] pathPoints) {
	}
}
