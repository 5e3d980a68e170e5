/*
 * Vector of Road entries, cast back by index through roadAt.
 */
import java.util.Vector;

public class RoadList extends Vector {
	public Road roadAt(int i) {
		return (Road)super.elementAt(i);
	}
}
