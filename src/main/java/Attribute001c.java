// SKELETON
public class Attribute001c extends AttributeFacade {
}
