// SKELETON
import java.awt.Frame;
import javax.swing.JDialog;
public class OptionDialog extends JDialog {
	public OptionDialog(Frame owner) { super(owner, "Options", true); }
}
