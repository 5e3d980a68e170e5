// SKELETON
public class Attribute0090 extends RoadAttribute {
	public int nSections() { return 0; }
}
