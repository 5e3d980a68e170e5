// SKELETON
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
public abstract class ListView extends JInternalFrame implements ActionListener, ListSelectionListener {
	protected String viewName;
	protected JPopupMenu menu = new JPopupMenu();
	protected ListTableModel model = new ListTableModel();
	protected JTable jTable = new JTable(model);
	protected DefaultDataView dataView;
	public ListView(String name, String columnName, DefaultDataView dataView) {}
	public void setList(Vector list) {}
	public Vector getList() { return null; }
	public Object[] getSelectedValues() { return null; }
	public void setDataView(DefaultDataView dataView) {}
	public DefaultDataView getDataView() { return dataView; }
	public void dataChanged() {}
	public void setName(String name) {}
	public void actionPerformed(ActionEvent e) {}
	public void valueChanged(ListSelectionEvent e) {}
	protected abstract void addRow(int mode);
	protected abstract void removeSelectedRows();
	public class ListTableModel extends AbstractTableModel {
		public Vector getList() { return null; }
		public void setEditable(boolean editable) {}
		public int getRowCount() { return 0; }
		public int getColumnCount() { return 2; }
		public Object getValueAt(int row, int column) { return null; }
	}
}
