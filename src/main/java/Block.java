/**
 * A city block: its perimeter, its attributes and the INST components placed on it.
 */
public class Block {
	protected PerimeterList perimeter;
	protected BlockAttributeList attributes;
	/**
	 * Starts empty; reading an INST file replaces it through setINSTList.
	 */
	protected INSTList instList = new INSTList();
	
	public Block() {
		// No points and no attributes; the block views use one to clear their lists when nothing
		// is selected.
		this(new PerimeterList(), new BlockAttributeList());
	}
	
	public Block(PerimeterList perimeter, BlockAttributeList attributes) {
		this.perimeter = perimeter;
		this.attributes = attributes;
	}
	
	public PerimeterList getPerimeter() {
		return perimeter;
	}
	
	public BlockAttributeList getAttributes() {
		return attributes;
	}
	
	public INSTList getINSTList() {
		return instList;
	}
	
	public void setINSTList(INSTList instList) {
		// Stores the given list itself, not a copy.
		this.instList = instList;
	}
	
	public String toString() {
		// Gives counts only, e.g. "4 points, 2 attributes".
		return perimeter.size() + " points, " + attributes.size() + " attributes";
	}
}
