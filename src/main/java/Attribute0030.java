// SKELETON
public class Attribute0030 extends VertexListAttribute {
}
