// SKELETON
import java.awt.Component;
public class DefaultDataView {
	protected Component component;
	public Component getComponent() { return component; }
}
