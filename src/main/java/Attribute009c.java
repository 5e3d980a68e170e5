/**
 * Sliver (type 3) that is the last attribute of its block.
 */
public class Attribute009c extends AttributeFacade {
}
