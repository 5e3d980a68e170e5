/**
 * Table of heights with no data view; each new row starts at height 0.
 */
public class HeightListView extends ListView {
	public HeightListView(String name) {
		super(name, "Height", null);
	}
	
	protected Object newElement() {
		return new Height(0);
	}
}
