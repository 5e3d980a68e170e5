/**
 * An index into the height list.
 */
public class HeightRef {
	protected int index;
	
	public HeightRef(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public String toString() {
		// Shown in hex, like the attributes' words.
		return Integer.toHexString(index);
	}
}
