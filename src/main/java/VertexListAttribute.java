// SKELETON
public class VertexListAttribute extends BlockAttribute {
	public VertexRefList vertexrefs = new VertexRefList();
	public VertexRefList getVertexRefs() { return vertexrefs; }
	public char[] toWords() { return null; }
}
