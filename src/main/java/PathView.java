/*
 * Edits one path through a form of text fields, a type combo box and a point list. pathsSelected
 * fills the form from the first selected path and keeps that path; Enter in a text field or a type
 * choice runs actionPerformed, which writes only that field back into the kept path and then tells
 * the enclosing list view that its data changed.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PathView extends DefaultDataView
  implements PathSelectionListener, ActionListener
{
  /**
   * The selected index is stored directly as the path type, so this order must match types 0, 1
   * and 2.
   */
  protected static String [] typeOptions = new String [] {
    "Points", "Lines", "Line strip"
  };
  
  Path path;
  protected JPanel panel = new JPanel();
  protected JTextField
    name = new JTextField(),
    unknown1 = new JTextField();
  protected JComboBox<String>
    type = new JComboBox<String> (typeOptions);
  protected JTextField
    spacing = new JTextField(),
    unknown3 = new JTextField();
  protected PathPointListView points = new PathPointListView ("Points");
  
  public PathView()
  {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints
      labelConstraint = new GridBagConstraints(),
      valueConstraint = new GridBagConstraints();
    
    name.addActionListener (this);
    unknown1.addActionListener (this);
    type.addActionListener (this);
    spacing.addActionListener (this);
    unknown3.addActionListener (this);
    
    panel.setLayout (layout);
    
    labelConstraint.fill = GridBagConstraints.NONE;
    labelConstraint.gridwidth = 1;
    labelConstraint.anchor = GridBagConstraints.NORTHEAST;
    // Each value ends its row with REMAINDER and stretches horizontally, so every label and value
    // pair forms one row.
    valueConstraint.fill = GridBagConstraints.HORIZONTAL;
    valueConstraint.gridwidth = GridBagConstraints.REMAINDER;
    valueConstraint.weightx = 0.5;
    valueConstraint.anchor = GridBagConstraints.NORTHEAST;
    
    panel.add (new JLabel ("Name"), labelConstraint);
    panel.add (name, valueConstraint);
    panel.add (new JLabel ("Unknown1"), labelConstraint);
    panel.add (unknown1, valueConstraint);
    panel.add (new JLabel ("Type"), labelConstraint);
    panel.add (type, valueConstraint);
    panel.add (new JLabel ("Spacing"), labelConstraint);
    panel.add (spacing, valueConstraint);
    panel.add (new JLabel ("Unknown3"), labelConstraint);
    panel.add (unknown3, valueConstraint);
    panel.add (points, valueConstraint);
        
    component = panel;
  }

  public void actionPerformed (ActionEvent e)
  {
    Object source = e.getSource();
    
    // Fields are told apart by identity; every field writes its value to the path before the
    // refresh below.
    if (source == name)
      path.setName (name.getText());
    else if (source == unknown1)
      // Through long so that values up to ffffffff fit
      path.setUnknown1 ((int)Long.parseLong (unknown1.getText(), 16));
    else if (source == type)
      path.setType (type.getSelectedIndex());
    else if (source == unknown3)
      path.setUnknown3 (Integer.parseInt (unknown3.getText(), 16));
    else if (source == spacing)
    {
      // Empty text and the literal "null" leave the stored spacing unchanged; any other text that
      // is not a number makes parseFloat throw NumberFormatException.
      String s = spacing.getText();
      if (!"".equals (s) && !"null".equals (s))
        path.setSpacing (Float.parseFloat (s));
    }
    
    // Climbs exactly five parents from the panel to reach the list view; a different nesting of
    // containers makes this cast fail.
    ListView listView =
      (ListView)panel.getParent().getParent().getParent().getParent().getParent();
    listView.dataChanged();
  }

  public void pathsSelected (Object[] paths)
  {
    // An empty selection leaves the form as it was; with several paths selected, only the first is
    // shown.
    if (paths.length >= 1)
    {
      this.path = (Path)paths[0];
      
      name.setText ("" + path.getName());
      // Written in hex without a prefix so it parses back the same way, e.g. -1 shows as ffffffff.
      unknown1.setText ("" + Integer.toHexString (path.getUnknown1()));
      // Types outside 0 to 2 make setSelectedIndex throw IllegalArgumentException.
      type.setSelectedIndex (path.getType());
      spacing.setText ("" + path.getSpacing());
      unknown3.setText ("" + Integer.toHexString (path.getUnknown3()));
      points.setList (path.getPoints());
    }
  }
}
