/**
 * List view whose new rows are roads with zero flags and no blocks.
 */
public class RoadListView extends ListView {
	public RoadListView(String name) {
		super(name, "Flags: blocks", null);
	}
	
	protected Object newElement() {
		return new Road();
	}
}
