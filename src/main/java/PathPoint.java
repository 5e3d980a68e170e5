/**
 * Holds one path point: an integer field unknown2 and a Vertex3D point, joined by toString with a
 * comma.
 */
public class PathPoint {
	protected int unknown2;
	protected Vertex3D point; 
	
	public int getUnknown2() {
		return unknown2;
	}
	
	public void setUnknown2(int unknown2) {
		this.unknown2 = unknown2;
	}
	
	public Vertex3D getPoint() {
		return point;
	}
	
	public void setPoint(Vertex3D point) {
		this.point = point;
	}
	
	public String toString() {
		return unknown2 + ", " + point;
	}
}
