import java.awt.Component;

/**
 * The details a list view shows of its selection: one component, set by subclasses or given.
 */
public class DefaultDataView {
	protected Component component;
	
	/**
	 * A subclass sets component itself; until then getComponent returns null.
	 */
	public DefaultDataView() {
	}
	
	public DefaultDataView(Component component) {
		this.component = component;
	}
	
	public Component getComponent() {
		return component;
	}
}
