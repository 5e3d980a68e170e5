/**
 * A road made of sections, each a fixed number of vertex references.
 */
public abstract class RoadAttribute extends VertexListAttribute {
	public int nSections() {
		// Integer division counts whole sections only: with perUnit 2, five references give two
		// sections.
		return vertexrefs.size() / perUnit();
	}
}
