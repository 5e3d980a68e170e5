/**
 * Triangle fan (type 6) that is the last attribute of its block.
 */
public class Attribute00b0 extends VertexListAttribute {
}
