/*
 * Shows the paths of the first selected pathset in a scrollable PathListView; an empty selection
 * leaves the previous list shown.
 */
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PathsetView extends DefaultDataView
  implements PathsetSelectionListener
{
  protected Pathset pathset;
  protected PathListView pathListView = new PathListView ("Paths");
  protected JPanel panel = new JPanel();
  
  public PathsetView()
  {
    panel.add (pathListView);
    component = new JScrollPane (panel);
  }
  
  public void pathsetsSelected (Object [] pathsets)
  {
    if (pathsets.length >= 1)
    {
      Pathset pathset = (Pathset)pathsets [0];
      pathListView.setList (pathset.getPaths());
    }
  }
}
