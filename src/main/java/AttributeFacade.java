// SKELETON
public class AttributeFacade extends BlockAttribute {
	public HeightRef h0, h1;
	public int xRepeat, yRepeat;
	public VertexRefList vertexrefs = new VertexRefList();
	public char[] toWords() { return null; }
}
