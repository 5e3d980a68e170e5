// SKELETON
public class Attribute009c extends AttributeFacade {
}
