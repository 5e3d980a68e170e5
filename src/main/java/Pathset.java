/**
 * Holds a named list of paths and an integer unknown0 that the file reader fills; toString shows
 * the name after "apa: ".
 */
public class Pathset
{
  protected PathList paths = new PathList();
  protected String name;
  protected int unknown0 = 0;

  public PathList getPaths()
  {
    return paths;
  }
  
  public void addPath (Path path)
  {
    paths.add (path);
  }
  
  public void setName (String name)
  {
    this.name = name;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setUnknown0 (int unknown0)
  {
    this.unknown0 = unknown0;
  }
  
  public int getUnknown0()
  {
    return unknown0;
  }
  
  public String toString()
  {
    return "apa: " + name;
  }
}
