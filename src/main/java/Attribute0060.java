/**
 * Roof triangle fan (type 12): a height reference, then the fan's vertex references.
 */
public class Attribute0060 extends VertexListAttribute {
	public HeightRef height;
	
	protected int readHead(char[] words, int p) {
		height = new HeightRef(words[p]);
		// One word taken, so the vertex references start after the height.
		return 1;
	}
	
	protected char[] head() {
		return new char[] { (char)height.getIndex() };
	}
	
	protected String contents() {
		return "height " + height + ", " + super.contents();
	}
}
