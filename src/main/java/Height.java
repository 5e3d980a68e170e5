/**
 * A single height, held in a HeightList and shown as its float text.
 */
public class Height {
	protected float height;
	
	public Height(float height) {
		this.height = height;
	}
	
	public float getHeight() {
		return height;
	}
	
	public String toString() {
		return "" + height;
	}
}
