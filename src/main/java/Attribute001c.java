/**
 * Sliver (type 3) that is not the last attribute of its block.
 */
public class Attribute001c extends AttributeFacade {
}
