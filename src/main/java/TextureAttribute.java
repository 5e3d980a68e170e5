// SKELETON
public class TextureAttribute extends BlockAttribute {
	public TextureMapRef ref;
	public char[] toWords() { return null; }
}
