/**
 * A block's perimeter; being a VertexRefList, it can be drawn as a fan of its vertices.
 */
public class PerimeterList extends VertexRefList {
	public PerimeterVertex perimeterAt(int i) {
		// Only PerimeterVertex elements may be added; anything else fails this cast.
		return (PerimeterVertex)super.elementAt(i);
	}
}
