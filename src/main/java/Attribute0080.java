// SKELETON
public class Attribute0080 extends RoadAttribute {
	public int nSections() { return 0; }
}
