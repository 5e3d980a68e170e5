import javax.swing.JTextField;

/**
 * A text field holding an int in hex.
 */
public class HexField extends JTextField {
	// Given back when the text is no hex number
	protected int value;

	public void setValue(int v) {
		value = v;
		setText(Integer.toHexString(v));
	}

	public int getValue() {
		try {
			// Through long so that values up to ffffffff fit
			return (int)Long.parseLong(getText().trim(), 16);
		} catch (NumberFormatException e) {
			// Unparsable text gives back the last set value, not 0; longer numbers keep their low
			// 32 bits.
			return value;
		}
	}
}
