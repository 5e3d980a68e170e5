// SKELETON
import java.io.File;
import java.io.IOException;
import java.util.Vector;
public class PSDLFile {
	public PSDLFile() {}
	public PSDLFile(String file, Vector texturePath, ProgressWindow monitor) throws IOException {}
	public void write(File file, ProgressWindow monitor) throws IOException {}
	public void append(String file, Vector texturePath) throws IOException {}
	public BlockList getBlocks() { return null; }
	public void setBlocks(BlockList l) {}
	public VertexList getVertices() { return null; }
	public void setVertices(VertexList l) {}
	public TextureList getTextures() { return null; }
	public void setTextures(TextureList l) {}
	public HeightList getHeights() { return null; }
	public void setHeights(HeightList l) {}
	public Dimensions getDimensions() { return null; }
	public void setDimensions(Dimensions d) {}
	public RoadList getRoads() { return null; }
	public void setRoads(RoadList l) {}
	public int getUnknown3() { return 0; }
	public void setUnknown3(int u) {}
}
