// SKELETON
public abstract class RoadAttribute extends VertexListAttribute {
	public abstract int nSections();
}
