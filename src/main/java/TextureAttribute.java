/**
 * Texture (type 10): the texture of the shapes that follow in its block; 0xffff: none.
 */
public class TextureAttribute extends BlockAttribute {
	public TextureMapRef ref;
	
	protected void readBody(char[] words, int p, int n) {
		// No list is attached yet, so getTextureMap gives null until setList is called.
		ref = new TextureMapRef(words[p], null);
	}
	
	public char[] toWords() {
		// Count 0, as the body is always the single index word.
		return join(0, new char[] { (char)ref.getIndex() });
	}
	
	protected String contents() {
		return "texture " + ref;
	}
}
