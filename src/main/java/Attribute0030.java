/**
 * Triangle fan (type 6) that is not the last attribute of its block.
 */
public class Attribute0030 extends VertexListAttribute {
}
