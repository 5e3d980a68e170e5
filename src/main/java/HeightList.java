/*
 * A Vector of heights; heightAt casts each element it returns.
 */
import java.util.Vector;

public class HeightList extends Vector {
	public Height heightAt(int i) {
		return (Height)super.elementAt(i);
	}
}
