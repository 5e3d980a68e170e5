/**
 * Holds one named path: a type from the TYPE_ constants, the fields unknown1 and unknown3, and its
 * list of points. Spacing is stored as a whole number of quarter units: for positive values
 * setSpacing(float) rounds to the nearest quarter, so 2.3 becomes 9 and reads back as 2.25, while
 * setSpacing(int) stores the raw count unchanged.
 */
public class Path {
	public static final int TYPE_POINTS = 0;
	public static final int TYPE_LINES = 1;
	public static final int TYPE_LINESTRIP = 2;
	
	protected String name;
	protected int unknown1;
	protected int type;
	protected int spacing;
	protected int unknown3;
	protected PathPointList points = new PathPointList();
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUnknown1() {
		return unknown1;
	}
	
	public void setUnknown1(int unknown1) {
		this.unknown1 = unknown1;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public float getSpacing() {
		return spacing / 4f;
	}
	
	public void setSpacing(float spacing) {
		this.spacing = (int)(spacing * 4f + 0.5);
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int getUnknown3() {
		return unknown3;
	}
	
	public void setUnknown3(int unknown3) {
		this.unknown3 = unknown3;
	}

	public PathPointList getPoints() {
		return points;
	}
	
	public void setPoints(PathPointList points) {
		this.points = points;
	}

	public String toString() {
		return getName();
	}
}
