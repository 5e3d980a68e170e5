/*
 * Lists pathsets in a table, adds Open and Save entries to the inherited menu, and loads binary
 * pathset files. openPathsetFile parses a whole file into one Pathset and appends it to the model.
 * Selecting rows lazily creates a PathsetView, registers it as a listener, and then notifies all
 * listeners and the PathsetList itself. Replacing the list or emptying the table detaches and
 * drops that view.
 */
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PathsetListView extends ListView
{
  protected Vector pathsetSelectionListeners = new Vector();
  /**
   * Built together with the object, so Config.mainWindow must be set before any PathsetListView is
   * created.
   */
  protected FileDialog openFileChooser =
    new FileDialog (Config.mainWindow, "Open pathset file", FileDialog.LOAD);
  protected FileDialog saveFileChooser =
    new FileDialog (Config.mainWindow, "Save pathset file", FileDialog.SAVE);

  public PathsetListView (String name)
  {
    super (name, "Unknown0", null);
    initialize();
  }
  
  public PathsetListView (Element options)
  {
    super ("", "Unknown0", null);
    initialize();
    // The view name comes from the NAME attribute that getOptions writes.
    setOptions (options);
  }

  protected void initialize()
  {
    JMenuItem open, save;
    
    open = new JMenuItem ("Open pathset...");
    open.addActionListener (this);
    open.getAccessibleContext().setAccessibleDescription (
        "Open a pathset");
    menu.add (open);

    save = new JMenuItem ("Save pathset...");
    save.addActionListener (this);
    save.getAccessibleContext().setAccessibleDescription (
        "Save selected pathset");
    menu.add (save);

    // Positions count every component of the menu, including those ListView adds; changing the
    // menu's order changes which items get disabled.
    menu.getComponent(0).setEnabled (false);
    menu.getComponent(1).setEnabled (false);
    menu.getComponent(2).setEnabled (false);
    menu.getComponent(5).setEnabled (false);
    model.setEditable (false);
    jTable.getColumnModel().getColumn (1).setCellRenderer (
        new PathsetCellRenderer());
    // Renderer and editor are separate instances, so editing state never touches the renderer.
    jTable.setDefaultEditor (Pathset.class, new PathsetCellRenderer());
    model.setEditable (true);
  }
  
  public void setList (Vector list)
  {
    super.setList (list);
    // Detaches the old view before dropping it; with no view, removing null changes nothing.
    removePathsetSelectionListener ((PathsetView)dataView);
    setDataView (null);
  }

  public void setOptions (Element options)
  {
    setName (options.getAttribute ("NAME"));
  }
  
  public Element getOptions (Document doc)
  {
    Element e = doc.createElement ("PATHSET_LIST_VIEW");
    e.setAttribute ("NAME", viewName);
    return e;
  }
  
  public void actionPerformed (ActionEvent a)
  {
    String command = a.getActionCommand();
    
    if ("Open pathset...".equals (command))
    {
      // show blocks until the dialog closes; getFile is null when the dialog was cancelled.
      openFileChooser.show();
      String file = openFileChooser.getFile();
      if (file == null)
        return;
      
      openPathsetFile (openFileChooser.getDirectory() + file);
    }
    else if ("Save pathset...".equals (command))
    {
      
    }
    else
      super.actionPerformed (a);
  }
  
  protected void openPathsetFile (String fileName)
  {
    // The file is closed however the reading ends.
    try (FileInputStream fis = new FileInputStream (new File (fileName)))
    {
      byte [] four = new byte [4];

      fis.read (four, 0, 4);
      // The first four bytes must read PTH1; otherwise nothing is added.
      if (four [0] != 'P' || four [1] != 'T'
        || four [2] != 'H' || four [3] != '1')
      {
        JOptionPane.showMessageDialog (this, "Not a pathset file");
        return;
      }

      int i;
      Pathset pathset = new Pathset();
      // The pathset is named after the full file path.
      pathset.setName (fileName);
      // The header after the magic holds the path count, then unknown0, each read by ULong and
      // cast to int.
      int names_n = (int)ULong.parseULong (fis);
      pathset.setUnknown0 ((int)ULong.parseULong (fis));
      byte [] bytes = new byte [32];

      for (i = 0; i < names_n; i++)
      {
        fis.read (bytes);
        // Zero padding becomes spaces so trim strips it, e.g. "road" followed by 28 zero bytes
        // becomes "road"; a zero inside the name stays a space.
        for (int j = 0; j < bytes.length; j++)
          if (bytes [j] == 0)
            bytes [j] = ' ';

        String pathName = new String (bytes).trim();
        Path path = new Path();
        path.setName (pathName);
        // Per path: a point count and unknown1, then for each point unknown2 and three CFloat
        // coordinates, then one byte each for type and spacing and a UShort for unknown3.
        int points_n = (int)ULong.parseULong (fis);
        path.setUnknown1 ((int)ULong.parseULong (fis));
        for (int j = 0; j < points_n; j++)
        {
          int unknown2 = (int)ULong.parseULong (fis);
          float x = CFloat.parseCFloat (fis);
          float y = CFloat.parseCFloat (fis);
          float z = CFloat.parseCFloat (fis);
          PathPoint pathPoint = new PathPoint();
          pathPoint.setUnknown2 (unknown2);
          pathPoint.setPoint (new Vertex3D (x, y, z));
          path.getPoints().add (pathPoint);
        }
        path.setType (fis.read());
        path.setSpacing (fis.read());
        path.setUnknown3 (UShort.parseUShort (fis).getCharValue());
        pathset.getPaths().add (path);
      }

      // The pathset is added only after the whole file has been parsed, so an IOException midway
      // leaves the table unchanged and shows its message.
      model.getList().add (pathset);
      model.fireTableDataChanged();
    }
    catch (IOException ioe)
    {
      JOptionPane.showMessageDialog (this, ioe.getMessage());
    }
  }
  
  public void addPathsetSelectionListener (PathsetSelectionListener l)
  {
    pathsetSelectionListeners.add (l);
  }
  
  public void removePathsetSelectionListener (PathsetSelectionListener l)
  {
    pathsetSelectionListeners.remove (l);
  }

  protected void removeSelectedRows()
  {
    int [] rows = jTable.getSelectedRows();

    // Removes from the highest row down so earlier removals do not shift later ones; for rows {1,
    // 3}, ascending order would remove 1 and then the old row 4.
    for (int i = rows.length - 1; i >= 0; i--)
      model.getList().remove (rows [i]);
    model.fireTableDataChanged();
    if (jTable.getRowCount() == 0)
    {
      removePathsetSelectionListener ((PathsetView)dataView);
      setDataView (null);
    }
  }
  
  protected void addRow (int position)
  {
    PathsetList list = (PathsetList)model.getList();
    int index;
    
    switch (position)
    {
      case 0: // at the end
        index = list.size();
        break;

      case 1: // at the selected row
        index = jTable.getSelectedRow();
        if (index == -1)
          index = 0;
        break;

      case 2: // after the last selected row
        int [] rows = jTable.getSelectedRows();
        if (rows.length == 0)
        {
          index = 0;
          break;
        }
        // E.g. selected rows {2, 5} insert at 6.
        index = rows [rows.length - 1] + 1;
        break;

      default:
        index = 0;
    }

    list.add (index, new Pathset());
    model.fireTableDataChanged();
  }
  
  public void valueChanged (ListSelectionEvent lse)
  {
    // Skips intermediate events while a selection is still being dragged.
    if (lse.getValueIsAdjusting())
      return;
    
    // The view is created only when absent, so it registers as a listener once.
    if (getDataView() == null)
    {
      setDataView (new PathsetView());
      addPathsetSelectionListener ((PathsetView)dataView);
    }

    Object [] pathsets = getSelectedValues();

    for (int i = 0; i < pathsetSelectionListeners.size(); i++)
      ((PathsetSelectionListener)pathsetSelectionListeners.elementAt (i))
      .pathsetsSelected (pathsets);
    
    ((PathsetList)getList()).pathsetsSelected (pathsets);
  }

  public Object drag()
  {
    return null;
  }

  public void drop (Object whatSource)
  {

  }
}
