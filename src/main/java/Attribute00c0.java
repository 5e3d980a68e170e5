// SKELETON
public class Attribute00c0 extends RoadAttribute {
	public int nSections() { return 0; }
	public int getType() { return 0; }
	public boolean getFlag(int mask) { return false; }
	public float getHeight() { return 0; }
	public TextureMapRef getTextureMap() { return null; }
}
