/**
 * A model placed by its three axes and origo.
 */
public class INSTCoordinateSystemComponent extends INSTComponent {
	/**
	 * INSTFile.write writes these as four vertices in this order: x, y, z, origo.
	 */
	protected Vertex3D xAxis, yAxis, zAxis, origo;
	
	/**
	 * INSTFile builds this form when bit 7 of the flags word, held in unknown, is clear.
	 */
	public INSTCoordinateSystemComponent(int unknown, String pkgName,
			Vertex3D xAxis, Vertex3D yAxis, Vertex3D zAxis, Vertex3D origo) {
		super(unknown, pkgName);
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.zAxis = zAxis;
		this.origo = origo;
	}
	
	public Vertex3D getXAxis() {
		return xAxis;
	}
	
	public Vertex3D getYAxis() {
		return yAxis;
	}
	
	public Vertex3D getZAxis() {
		return zAxis;
	}
	
	public Vertex3D getOrigo() {
		return origo;
	}
	
	public String toString() {
		// Shows the flags word in hex before the axes.
		return pkgName + " (" + Integer.toHexString(unknown) + "): axes " + xAxis + " / " + yAxis + " / " + zAxis + ", at " + origo;
	}
}
