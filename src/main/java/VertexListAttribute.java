/**
 * An attribute made of vertex references: types 1, 4, 5 and 7, and the base of road strips, fans
 * and roofs.
 */
public class VertexListAttribute extends BlockAttribute {
	public VertexRefList vertexrefs = new VertexRefList();
	
	public VertexRefList getVertexRefs() {
		return vertexrefs;
	}
	
	// References per counted unit; 0 for the crosswalk's fixed four
	protected int perUnit() {
		// Bits 3 to 6 of the id give the subtype: 0x08 gives 1, so two references per section.
		switch ((id >> 3) & 15) {
			case 0: return 4;
			case 1: case 2: return 2;
			// The crosswalk is never counted and always has exactly four references.
			case 4: return 0;
			case 8: return 6;
			default: return 1;
		}
	}
	
	protected boolean isCounted() {
		return perUnit() != 0;
	}
	
	// Reads the words before the references and returns their number (Attribute00c0, Attribute0060)
	protected int readHead(char[] words, int p) {
		// By default there are no head words.
		return 0;
	}
	
	// The words before the references
	protected char[] head() {
		return new char[0];
	}
	
	protected void readBody(char[] words, int p, int n) {
		// The references start after the head words.
		p += readHead(words, p);
		// A counted type reads n units of perUnit references each: 0x08 with n 2 reads four.
		int count = isCounted() ? n * perUnit() : 4;
		for (int i = 0; i < count; i++) {
			vertexrefs.add(new VertexRef(words[p + i]));
		}
	}
	
	public char[] toWords() {
		char[] h = head();
		char[] body = new char[h.length + vertexrefs.size()];
		System.arraycopy(h, 0, body, 0, h.length);
		for (int i = 0; i < vertexrefs.size(); i++) {
			body[h.length + i] = (char)vertexrefs.referenceAt(i).getIndex();
		}
		// The count written back covers whole units only, but references after the last whole unit
		// are still written.
		return join(isCounted() ? vertexrefs.size() / perUnit() : 0, body);
	}
	
	protected String contents() {
		return "vertices " + vertexrefs;
	}
}
