// SKELETON
import javax.swing.JTextField;
public class HexField extends JTextField {
	public void setValue(int v) {}
	public int getValue() { return 0; }
}
