// SKELETON
public class Attribute00b0 extends VertexListAttribute {
}
