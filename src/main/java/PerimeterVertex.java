/**
 * A point of a block's perimeter: a vertex reference and the block that shares the edge from it.
 */
public class PerimeterVertex extends VertexRef {
	/**
	 * A char holds 0..65535, the same range as the 2-byte words of the file.
	 */
	protected char connectingBlock;
	
	public PerimeterVertex(char vertexIndex, char connectingBlock) {
		super(vertexIndex);
		this.connectingBlock = connectingBlock;
	}
	
	/**
	 * The value is widened to int, so it is never negative.
	 */
	public int getConnectingBlock() {
		return connectingBlock;
	}
	
	public void setConnectingBlock(char connectingBlock) {
		this.connectingBlock = connectingBlock;
	}
	
	public String toString() {
		return "Vertex " + Integer.toHexString(index) + ", block " + Integer.toHexString(connectingBlock);
	}
}
