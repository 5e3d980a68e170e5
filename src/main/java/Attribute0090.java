/**
 * Rectangle strip (type 2): sections of 2 references.
 */
public class Attribute0090 extends RoadAttribute {
}
