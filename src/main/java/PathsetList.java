/*
 * A Vector of pathsets that also relays selection: pathsetsSelected passes the same array to every
 * registered listener in registration order. pathsetAt casts, so a non-Pathset element throws
 * ClassCastException.
 */
import java.util.Vector;

public class PathsetList extends Vector
{
  protected Vector pathsetSelectionListeners = new Vector();

  public Pathset pathsetAt (int i)
  {
    return (Pathset)super.elementAt (i);
  }
  
  public void addPathsetSelectionListener (PathsetSelectionListener l)
  {
    pathsetSelectionListeners.add (l);
  }
  
  public void removePathsetSelectionListener (PathsetSelectionListener l)
  {
    pathsetSelectionListeners.remove (l);
  }
  
  protected void firePathsetSelection (Object [] pathsets)
  {
    for (int i = 0; i < pathsetSelectionListeners.size(); i++)
      ((PathsetSelectionListener)pathsetSelectionListeners.elementAt (i))
        .pathsetsSelected (pathsets);
  }
  
  public void pathsetsSelected (Object [] pathsets)
  {
    firePathsetSelection (pathsets);
  }
}
