/**
 * A PKG model placed on a block. The flags word's low 7 bits are the paint job; bit 7 set means the
 * simple form, clear the coordinate system form.
 */
public abstract class INSTComponent {
	protected int unknown;
	protected String pkgName;
	
	public INSTComponent(int unknown, String pkgName) {
		this.unknown = unknown;
		this.pkgName = pkgName;
	}
	
	public String getPKGName() {
		return pkgName;
	}
	
	public int getUnknown() {
		return unknown;
	}
	
	public int getType() {
		// 128 for the simple form, 0 for the coordinate system form; INSTFile.write tests for 128.
		return getUnknown() & 0x80;
	}
}
