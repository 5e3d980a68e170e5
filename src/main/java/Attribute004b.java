// SKELETON
public class Attribute004b extends BlockAttribute {
	public char[] toWords() { return null; }
}
