/*
 * Mutable float point, copied into a Point3f and printed as comma-separated x, y, z.
 */
import javax.vecmath.Point3f;

public class Vertex3D {
	public float x, y, z;
	
	public Vertex3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Point3f toPoint3f() {
		return new Point3f(x, y, z);
	}
	
	public String toString() {
		return x + ", " + y + ", " + z;
	}
}
