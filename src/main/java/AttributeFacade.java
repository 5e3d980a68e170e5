/**
 * Facade (type 11): bottom and top height references, texture repeats and two vertex references.
 * Slivers (type 3) read a top height reference, kept in h0 and h1, a texture scale, kept in xRepeat
 * and yRepeat, and two vertex references.
 */
public class AttributeFacade extends BlockAttribute {
	public HeightRef h0, h1;
	public int xRepeat, yRepeat;
	public VertexRefList vertexrefs = new VertexRefList();
	
	protected boolean isSliver() {
		// The same type bits BlockAttribute.read uses to pick the class.
		return ((id >> 3) & 15) == 3;
	}
	
	protected void readBody(char[] words, int p, int n) {
		h0 = new HeightRef(words[p++]);
		// A sliver has one height word, so h1 takes h0's index and no word is consumed.
		h1 = new HeightRef(isSliver() ? h0.getIndex() : words[p++]);
		xRepeat = words[p++];
		// A sliver's single scale word fills both repeats.
		yRepeat = isSliver() ? xRepeat : words[p++];
		vertexrefs.add(new VertexRef(words[p]));
		vertexrefs.add(new VertexRef(words[p + 1]));
	}
	
	public char[] toWords() {
		char v0 = (char)vertexrefs.referenceAt(0).getIndex();
		char v1 = (char)vertexrefs.referenceAt(1).getIndex();
		// A sliver writes back only one height and one scale word, matching what readBody took.
		if (isSliver()) return join(0, new char[] { (char)h0.getIndex(), (char)xRepeat, v0, v1 });
		return join(0, new char[] { (char)h0.getIndex(), (char)h1.getIndex(), (char)xRepeat, (char)yRepeat, v0, v1 });
	}
	
	protected String contents() {
		if (isSliver()) return "height " + h0 + ", scale " + xRepeat + ", vertices " + vertexrefs;
		return "heights " + h0 + " " + h1 + ", repeat " + xRepeat + " " + yRepeat + ", vertices " + vertexrefs;
	}
}
