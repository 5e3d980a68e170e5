// SKELETON
public class Attribute0060 extends VertexListAttribute {
	public HeightRef height;
}
