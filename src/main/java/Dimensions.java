/**
 * The bounds of a city.
 */
public class Dimensions {
	/**
	 * Both corners start at the origin until a city sets them.
	 */
	public Vertex3D min = new Vertex3D(0, 0, 0);
	public Vertex3D max = new Vertex3D(0, 0, 0);
}
