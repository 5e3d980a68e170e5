/*
 * One panel with a name field and a HexField serves as both table renderer and editor for a
 * Pathset cell. getComponent fills both fields from the pathset and colours the background. As
 * editor it also remembers the pathset, and stopCellEditing writes the fields back into that same
 * object, which getCellEditorValue then returns. Editor listeners are not kept, so none are
 * notified.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PathsetCellRenderer extends JPanel
  implements TableCellRenderer, TableCellEditor
{
  protected JTextField name = new JTextField();
  protected HexField hexField = new HexField();
  /**
   * Set by getTableCellEditorComponent; stopCellEditing and getCellEditorValue use it, so editing
   * must have started first.
   */
  protected Pathset currentPathset;

  public PathsetCellRenderer()
  {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraint = new GridBagConstraints();

    this.setLayout (layout);

    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.insets = new Insets (0, 0, 0, 0);
    constraint.weighty = 1.0;
    constraint.fill = GridBagConstraints.HORIZONTAL;
    constraint.weightx = 0.5;
    name.setToolTipText ("Name");
    this.add (name, constraint);
    hexField.setToolTipText ("Unknown0");
    // Both fields weigh 0.5, so they split the width evenly; REMAINDER ends the row after the hex
    // field.
    constraint.gridwidth = GridBagConstraints.REMAINDER;
    constraint.weightx = 0.5;
    this.add (hexField, constraint);
  }

  protected Component getComponent (JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column)
  {
    Color background;
    Pathset pathset;

    background = isSelected ? table.getSelectionBackground() :
      table.getBackground();
    pathset = (Pathset)value;

    name.setText (pathset.getName());
    hexField.setValue (pathset.getUnknown0());

    this.setBackground (background);
    return this;
  }
  
  public Component getTableCellRendererComponent (JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column)
  {
    return getComponent (table, value, isSelected, hasFocus, row, column);
  }

  public Component getTableCellEditorComponent (JTable table,
      Object value,
      boolean isSelected,
      int row,
      int column)
  {
    this.currentPathset = (Pathset)value;
    // Passing true for selection makes the editor use the table's selection background.
    return getComponent (table, value, true, true, row, column);
  }

  public Object getCellEditorValue()
  {
    System.err.println ("getCellEditorValue");
    return currentPathset;
  }
  
  public boolean isCellEditable (EventObject e)
  {
    return true;
  }
  
  public boolean shouldSelectCell (EventObject e)
  {
    return true;
  }
  
  /**
   * Edits go straight into the pathset object; returning true always lets editing end.
   */
  public boolean stopCellEditing()
  {
    currentPathset.setName (name.getText());
    currentPathset.setUnknown0 (hexField.getValue());
    return true;
  }
  
  public void cancelCellEditing()
  {
    // Cancelling writes nothing, so the pathset keeps its old values.
    System.err.println ("Cancel");
  }

  public void addCellEditorListener (CellEditorListener l)
  {

  }
  
  public void removeCellEditorListener (CellEditorListener l)
  {

  }
}
