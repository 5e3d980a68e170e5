/**
 * A model placed by scale, angle about Y and origo.
 */
public class INSTSimpleComponent extends INSTComponent {
	protected float scale;
	/**
	 * Stored as read; no unit conversion is done here.
	 */
	protected float angle;
	protected Vertex3D origo;
	
	/**
	 * INSTFile builds this form when bit 7 of the flags word is set, and write casts to this class
	 * by that bit.
	 */
	public INSTSimpleComponent(int unknown, String pkgName, float scale, float angle, Vertex3D origo) {
		super(unknown, pkgName);
		this.scale = scale;
		this.angle = angle;
		this.origo = origo;
	}
	
	public float getScale() {
		return scale;
	}
	
	public float getAngle() {
		return angle;
	}
	
	public Vertex3D getOrigo() {
		return origo;
	}
	
	public String toString() {
		// Shows the flags word in hex, then scale, angle and origo.
		return pkgName + " (" + Integer.toHexString(unknown) + "): scale " + scale + ", angle " + angle + ", at " + origo;
	}
}
