// SKELETON
import java.awt.Rectangle;
import java.util.Vector;
import javax.swing.JInternalFrame;
public class Config {
	public static MainWindow mainWindow;
	public static String openPath, savePath;
	public static Vector texturePath = new Vector(), geometryPath = new Vector();
	public static int unknown3;
	public static PathsetList pathsetList = new PathsetList();
	public static Vector blockListViews = new Vector(), vertexListViews = new Vector(),
		textureListViews = new Vector(), heightListViews = new Vector(), roadListViews = new Vector(),
		instBlockListViews = new Vector(), pathsetListViews = new Vector(), terrainViews = new Vector();
	public static PathsetList getPathsetList() { return pathsetList; }
	public static BlockList getBlockList() { return null; }
	public static void setBlockList(BlockList l) {}
	public static VertexList getVertexList() { return null; }
	public static void setVertexList(VertexList l) {}
	public static TextureList getTextureList() { return null; }
	public static void setTextureList(TextureList l) {}
	public static HeightList getHeightList() { return null; }
	public static void setHeightList(HeightList l) {}
	public static RoadList getRoadList() { return null; }
	public static void setRoadList(RoadList l) {}
	public static Dimensions getDimensions() { return null; }
	public static void setDimensions(Dimensions d) {}
	public static Terrain getTerrain() { return null; }
	public static void setTerrainBlocks(VertexList v, HeightList h, TextureList t, BlockList b, ProgressWindow monitor) {}
	public static void addView(JInternalFrame view, Rectangle bounds) {}
	public static void loadOptions() {}
	public static void saveOptions() {}
}
