/**
 * Road strip (type 0): sections of 4 references, sidewalk edge, road edge, road edge, sidewalk edge.
 */
public class Attribute0080 extends RoadAttribute {
}
