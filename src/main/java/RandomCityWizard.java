// SKELETON
import java.awt.Frame;
import javax.swing.JDialog;
public class RandomCityWizard extends JDialog {
	public RandomCityWizard(Frame owner) { super(owner, "Random city", true); }
}
