/**
 * Receives the selected pathsets as an Object array; implementers cast the elements to Pathset.
 */
public interface PathsetSelectionListener
{
  public void pathsetsSelected (Object [] pathsets);
}
