/**
 * An index into the vertex list.
 */
public class VertexRef {
	protected int index;
	
	public VertexRef(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public String toString() {
		// Printed in hex, like texture references.
		return Integer.toHexString(index);
	}
}
