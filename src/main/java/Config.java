import java.awt.Rectangle;
import java.io.File;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The program's shared state: the city being edited, its views, the terrain and the options.
 */
public class Config {
	public static MainWindow mainWindow;
	public static String openPath, savePath;
	public static Vector texturePath = new Vector(), geometryPath = new Vector();
	public static int unknown3;
	public static PathsetList pathsetList = new PathsetList();
	public static Vector blockListViews = new Vector(), vertexListViews = new Vector(),
		textureListViews = new Vector(), heightListViews = new Vector(), roadListViews = new Vector(),
		instBlockListViews = new Vector(), pathsetListViews = new Vector(), terrainViews = new Vector();

	protected static BlockList blockList = new BlockList();
	protected static VertexList vertexList = new VertexList();
	protected static TextureList textureList = new TextureList();
	protected static HeightList heightList = new HeightList();
	protected static RoadList roadList = new RoadList();
	protected static Dimensions dimensions = new Dimensions();
	protected static Terrain terrain;

	public static PathsetList getPathsetList() {
		return pathsetList;
	}

	public static BlockList getBlockList() {
		return blockList;
	}

	public static void setBlockList(BlockList l) {
		// Both kinds of block view show the same list.
		blockList = l;
		updateViews(blockListViews, l);
		updateViews(instBlockListViews, l);
	}

	public static VertexList getVertexList() {
		return vertexList;
	}

	public static void setVertexList(VertexList l) {
		vertexList = l;
		updateViews(vertexListViews, l);
	}

	public static TextureList getTextureList() {
		return textureList;
	}

	public static void setTextureList(TextureList l) {
		textureList = l;
		updateViews(textureListViews, l);
	}

	public static HeightList getHeightList() {
		return heightList;
	}

	public static void setHeightList(HeightList l) {
		heightList = l;
		updateViews(heightListViews, l);
	}

	public static RoadList getRoadList() {
		return roadList;
	}

	public static void setRoadList(RoadList l) {
		roadList = l;
		updateViews(roadListViews, l);
	}

	public static Dimensions getDimensions() {
		return dimensions;
	}

	public static void setDimensions(Dimensions d) {
		// No view is told of new dimensions.
		dimensions = d;
	}

	// Hands a new list to every open view of it
	protected static void updateViews(Vector views, Vector l) {
		for (int i = 0; i < views.size(); i++) {
			((ListView)views.elementAt(i)).setList(l);
		}
	}

	public static Terrain getTerrain() {
		// Created on first use, so options, cameras and scene building share one terrain.
		if (terrain == null) terrain = new Terrain();
		return terrain;
	}

	/**
	 * Builds the scene from the given lists; the terrain then marks the vertices selected in
	 * that vertex list.
	 */
	public static void setTerrainBlocks(VertexList v, HeightList h, TextureList t, BlockList b, ProgressWindow monitor) {
		Terrain terrain = getTerrain();
		terrain.createTerrain(v, h, t, b, monitor);
		// Removed first so that it is never registered twice
		v.removeVertexSelectionListener(terrain);
		v.addVertexSelectionListener(terrain);
	}

	/**
	 * Puts the view on the main window's desktop and records it with the views of its kind.
	 */
	public static void addView(JInternalFrame view, Rectangle bounds) {
		// mainWindow must be set before any view is added.
		mainWindow.getContentPane().add(view);
		view.setBounds(bounds);
		view.setVisible(true);
		// INSTBlockListView may extend BlockListView, so it is tested first
		if (view instanceof INSTBlockListView) instBlockListViews.add(view);
		else if (view instanceof BlockListView) blockListViews.add(view);
		else if (view instanceof VertexListView) vertexListViews.add(view);
		else if (view instanceof TextureListView) textureListViews.add(view);
		else if (view instanceof HeightListView) heightListViews.add(view);
		else if (view instanceof RoadListView) roadListViews.add(view);
		else if (view instanceof PathsetListView) pathsetListViews.add(view);
		else if (view instanceof TerrainView) terrainViews.add(view);
	}

	protected static File optionsFile() {
		// One options file in each user's home directory.
		return new File(System.getProperty("user.home"), "psdl-options.xml");
	}

	/**
	 * Reads the paths and the terrain's options; without an options file the defaults stay.
	 */
	public static void loadOptions() {
		File f = optionsFile();
		// A missing file is not an error.
		if (!f.exists()) return;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(f).getDocumentElement();
			readPath(root, "TEXTURE_PATH", texturePath);
			readPath(root, "GEOMETRY_PATH", geometryPath);
			NodeList l = root.getElementsByTagName("TERRAIN");
			// Only the first TERRAIN element is used.
			if (l.getLength() != 0) getTerrain().setOptions((Element)l.item(0));
		} catch (Exception e) {
			// Errors are shown, not thrown; paths already read before the error stay changed.
			JOptionPane.showMessageDialog(mainWindow, "loadOptions: "+e);
		}
	}

	// Fills the path in place (texture maps keep it) with the DIRECTORY entries of the element
	protected static void readPath(Element root, String name, Vector path) {
		NodeList l = root.getElementsByTagName(name);
		// An absent element leaves the path as it is; an element with no DIRECTORY entries empties
		// it.
		if (l.getLength() == 0) return;
		path.clear();
		// Searches all descendants, so nested DIRECTORY elements count too.
		NodeList dirs = ((Element)l.item(0)).getElementsByTagName("DIRECTORY");
		for (int i = 0; i < dirs.getLength(); i++) {
			path.add(dirs.item(i).getTextContent());
		}
	}

	/**
	 * Writes the paths and the terrain's options to the options file.
	 */
	public static void saveOptions() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("OPTIONS");
			doc.appendChild(root);
			root.appendChild(writePath(doc, "TEXTURE_PATH", texturePath));
			root.appendChild(writePath(doc, "GEOMETRY_PATH", geometryPath));
			// Creates the terrain when needed, so its options are written even if it was never
			// shown.
			root.appendChild(getTerrain().getOptions(doc));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(optionsFile()));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mainWindow, "saveOptions: "+e);
		}
	}

	protected static Element writePath(Document doc, String name, Vector path) {
		Element e = doc.createElement(name);
		for (int i = 0; i < path.size(); i++) {
			Element dir = doc.createElement("DIRECTORY");
			// Each entry is written as its toString text.
			dir.appendChild(doc.createTextNode(path.elementAt(i).toString()));
			e.appendChild(dir);
		}
		return e;
	}
}
