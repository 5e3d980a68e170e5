import java.awt.Font;
import java.util.Hashtable;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Font3D;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Locale;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.swing.JOptionPane;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Object that renders a world in 3D. Instances of this class
 * correspond to 3D space.
 */
public class Terrain extends VirtualUniverse implements VertexSelectionListener {
	/**
	 * Drawing mode (0 = lines, 1 = filled). Default: 1.
	 */
	protected int drawingMode = DRAWING_FILL;
	
	/**
	 * Lighting mode (0 = unlit, 1 = lit). Default: 0.
	 */
	protected int lightingMode = LIGHTING_UNLIT;
	
	/**
	 * Colouring mode (    0 = grey
	 *                     1 = random
	 *                     2 = texture index
	 *                     3 = texture map   ). Default: 1.
	 */
	protected int colouringMode = COLOURING_RANDOM;
	
	/**
	 * Whether or not to display block ID's. Default: false.
	 */
	protected boolean showBlockIndices = false;
	
	/**
	 * Whether or not to display INST items. Default: true.
	 */
	protected boolean showINST = true;
	
	protected boolean showPathset = true;
	
	/**
	 * Whether or not to take block attributes into account. Default: true.
	 */
	protected boolean renderBlockAttributes = true;
	
	/**
	 * Vertex list used.
	 */
	protected VertexList vertices;
	
	/**
	 * Height list used.
	 */
	protected HeightList heights;
	
	/**
	 * Texture list used.
	 */
	protected TextureList textures;
	
	/**
	 * Block list used.
	 */
	protected BlockList blocks;
	
	/**
	 * Progress window to notify.
	 */
	protected ProgressWindow monitor;
	
	/**
	 * Locale holding all branch graphs.
	 */
	public Locale locale;
	
	/**
	 * PSDL branch group.
	 */
	public BranchGroup psdl = new BranchGroup();
	
	/**
	 * Instanced items branch group.
	 */
	protected BranchGroup inst = new BranchGroup();
	
	protected BranchGroup pathsetGroup;
	
	/**
	 * Block labels branch group.
	 */
	protected BranchGroup blockLabels = new BranchGroup();
	
	protected BranchGroup markers;
	
	protected BranchGroup level;
	protected BranchGroup edges;
	
	/**
	 * View branch group.
	 */
	protected BranchGroup view = new BranchGroup();
	
	/**
	 * Texture store.
	 */
	public TextureStore textureStore = new TextureStore();
	
	/**
	 * PKG store.
	 */
	public PKGStore pkgStore = new PKGStore();
	
	/**
	 * Block index font.
	 */
	protected Font3D font;
	
	/**
	 * Drawing, lighting and colouring mode constants.
	 */
	public static final int DRAWING_LINE = 0;
	public static final int DRAWING_FILL = 1;
	
	public static final int LIGHTING_UNLIT = 0;
	public static final int LIGHTING_LIT = 1;
	
	public static final int COLOURING_GREY = 0;
	public static final int COLOURING_RANDOM = 1;
	public static final int COLOURING_TEXTURE_INDEX = 2;
	public static final int COLOURING_TEXTURE_MAP = 3;
	
	/**
	 * Creates a new instance.
	 */
	public Terrain() {
		// Create default 3D font for block ID's
		Hashtable atts = new Hashtable();
		// An empty attribute map yields the default AWT font.
		font = new Font3D(java.awt.Font.getFont(atts), null);
		
		// Create the Locale
		locale = new Locale(this);
		
		// Create PSDL branch group
		psdl.setCapability(BranchGroup.ALLOW_DETACH);
		psdl.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		locale.addBranchGraph(psdl);
		
		// Create INST branch group
		inst.setCapability(BranchGroup.ALLOW_DETACH);
		inst.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		locale.addBranchGraph(inst);
		
		// Create block labels branch group
		blockLabels.setCapability(BranchGroup.ALLOW_DETACH);
		blockLabels.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		locale.addBranchGraph(blockLabels);
		
		// Create view branch group
		view.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		view.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		view.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		locale.addBranchGraph(view);
	}
	
	/**
	 * Initialises the underlying lists and monitor.
	 * 
	 * @param vertices  Vertex list to use.
	 * @param heights   Height list to use.
	 * @param textures  Texture list to use.
	 * @param blocks    Block list to use.
	 * @param monitor   Progress window to notify.
	 */
	protected void initialize(VertexList vertices, HeightList heights, TextureList textures, BlockList blocks, ProgressWindow monitor) {
		this.vertices = vertices;
		this.heights = heights;
		this.textures = textures;
		this.blocks = blocks;
		this.monitor = monitor;
	}
	
	/**
	 * Creates a complete 3D scene.
	 * 
	 * @param vertices  List of vertices to use.
	 * @param heights   List of heights to use.
	 * @param textures  List of textures to use.
	 * @param blocks    List of blocks to use.
	 * @param monitor   Progress window to notify.
	 */
	public void createTerrain(VertexList vertices, HeightList heights, TextureList textures, BlockList blocks, ProgressWindow monitor) {
		// Initialise the underlying data structures
		initialize(vertices, heights, textures, blocks, monitor);
		
		// Render PSDL
		renderPSDL();
		
		// Render INST
		renderINST();
		
		renderPathsets();
		
		// Render block labels
		renderBlockLabels();
	}
	
	/**
	 * Creates a PSDL scene. Uses the existing
	 * Locale.
	 * 
	 * @param vertices  List of vertices to use.
	 * @param heights   List of heights to use.
	 * @param textures  List of textures to use.
	 * @param blocks    List of blocks to use.
	 * @param monitor   Progress window to notify.
	 */
	public void renderPSDL(VertexList vertices, HeightList heights, TextureList textures, BlockList blocks, ProgressWindow monitor) {
		// Initialise the underlying data structures
		initialize(vertices, heights, textures, blocks, monitor);
		
		// Render PSDL
		renderPSDL();
	}

	
	/**
	 * Creates a PSDL scene.
	 */
	protected void renderPSDL() {
		// Remove old branch group
		locale.removeBranchGraph(psdl);
		
		// Create a new branch group
		psdl = new BranchGroup();
		
		// Set capabilities
		psdl.setCapability(BranchGroup.ALLOW_DETACH);
		psdl.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		
		// Stop if no blocks were loaded
		if (blocks == null) return;
		
		// Initialise progress monitor
		if (monitor != null) {
			monitor.setMinimum(0);
			monitor.setMaximum(blocks.size());
			monitor.setNote("Rendering PSDL");
		}
		
		// Create nodes for each block
		for (int i = 0; i < blocks.size(); i++) {
			// Update progress monitor
			if (monitor != null) monitor.setProgress(i);
			
			// Create block node
			try {
				Block b = blocks.blockAt(i);
				psdl.addChild(createBlockObject(b));
			} catch (Exception ex) {
				// Block will not be rendered
				JOptionPane.showMessageDialog(Config.mainWindow, ex + " at block " + Integer.toHexString(i));
				
				System.err.println("Terrain.renderPSDL: " + ex);
				ex.printStackTrace(System.err);
			}
		}
		
		// Compile for better performance
		psdl.compile();
		
		// Add PSDL branch group to Locale
		locale.addBranchGraph(psdl);
	}
	

	/**
	 * Creates a block labels scene. Uses the existing
	 * Locale.
	 * 
	 * @param vertices  List of vertices to use.
	 * @param heights   List of heights to use.
	 * @param textures  List of textures to use.
	 * @param blocks    List of blocks to use.
	 * @param monitor   Progress window to notify.
	 */
	public void renderBlockLabels(VertexList vertices, HeightList heights, TextureList textures, BlockList blocks, ProgressWindow monitor) {
		// Initialise the underlying data structures
		initialize(vertices, heights, textures, blocks, monitor);
		
		// Render block labels
		renderBlockLabels();
	}
	
	
	/**
	 * Creates a block labels scene.
	 */
	protected void renderBlockLabels() {
		// Remove previous block labels BranchGroup
		locale.removeBranchGraph(blockLabels);
		
		// Create a new branch group
		blockLabels = new BranchGroup();
		
		// Set capabilities
		blockLabels.setCapability(BranchGroup.ALLOW_DETACH);
		blockLabels.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		
		// When labels are hidden the group is left detached, so earlier labels disappear.
		if (!showBlockIndices || blocks == null) return;
		
		// Initialise progress monitor
		if (monitor != null) {
			monitor.setMinimum(0);
			monitor.setMaximum(blocks.size());
			monitor.setNote("Rendering block labels");
		}
		
		// Create nodes for each block
		for (int i = 0; i < blocks.size(); i++) {
			// Update progress monitor
			if (monitor != null) monitor.setProgress(i);
			
			// Create block label node
			try {
				Block b = blocks.blockAt(i);
				blockLabels.addChild(createBlockIDLabel(b, i));
			} catch (Exception ex) {
				// Block will not be rendered
				JOptionPane.showMessageDialog(Config.mainWindow, ex + " at block " + Integer.toHexString(i));
			}
		}
		
		// Compile
		blockLabels.compile();
		
		// Add block labels branch group to Locale
		locale.addBranchGraph(blockLabels);
	}
	
	public void renderINST(VertexList vertices, HeightList heights, TextureList textures, BlockList blocks, ProgressWindow monitor) {
		// Initialise the underlying data structures
		initialize(vertices, heights, textures, blocks, monitor);
		
		// Render INST
		renderINST();
	}
	
	/**
	 * Creates an INST scene.
	 */
	protected void renderINST() {
		// Remove previous INST branch group
		locale.removeBranchGraph(inst);
		
		// Create a new branch group
		inst = new BranchGroup();
		
		// Set capabilities
		inst.setCapability(BranchGroup.ALLOW_DETACH);
		inst.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		
		// When INST is hidden the group is left detached, so earlier INST models disappear.
		if (!showINST || blocks == null) return;
		
		// Initialise progress monitor
		if (monitor != null) {
			monitor.setMinimum(0);
			monitor.setMaximum(blocks.size());
			monitor.setNote("Rendering INST");
		}
		
		// Create nodes for each block
		for (int i = 0; i < blocks.size(); i++) {
			// Update progress monitor
			if (monitor != null) monitor.setProgress(i);
			
			// Create INST node
			try {
				Block b = blocks.blockAt(i);
				inst.addChild(createBlockINST(b));
			} catch (Exception ex) {
				// Block will not be rendered
				JOptionPane.showMessageDialog(Config.mainWindow, ex + " at block " + Integer.toHexString(i));
			}
		}
		
		// Compile
		inst.compile();
		
		// Add INST branch group to Locale
		locale.addBranchGraph(inst);
	}
	
	/**
	 * Creates a pathsets scene. Uses the existing
	 * Locale.
	 * 
	 * @param vertices  List of vertices to use.
	 * @param heights   List of heights to use.
	 * @param textures  List of textures to use.
	 * @param blocks    List of blocks to use.
	 * @param monitor   Progress window to notify.
	 */
	public void renderPathsets(VertexList vertices, HeightList heights, TextureList textures, BlockList blocks, ProgressWindow monitor) {
		// Initialise the underlying data structures
		initialize(vertices, heights, textures, blocks, monitor);
		
		renderPathsets();
	}
	
	/**
	 * Creates a pathsets scene.
	 */
	protected void renderPathsets() {
		// Remove old branch group if it exists
		if (pathsetGroup != null) locale.removeBranchGraph(pathsetGroup);
		
		// Create a new branch group
		pathsetGroup = new BranchGroup();
		
		// Set capabilities
		pathsetGroup.setCapability(BranchGroup.ALLOW_DETACH);
		pathsetGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		
		// Stop if there are no pathsets
		if (!showPathset || Config.pathsetList.size() == 0) return;
		
		// Create a branch
		for (int i = 0; i < Config.pathsetList.size(); i++) {
		Pathset pathset = Config.pathsetList.pathsetAt(i);
		BranchGroup pathsetSubGroup = new BranchGroup();
		pathsetSubGroup.setCapability(BranchGroup.ALLOW_DETACH);
		pathsetSubGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		
		// Initialise progress monitor
		if (monitor != null) {
			monitor.setMinimum(0);
			monitor.setMaximum(pathset.getPaths().size());
			monitor.setNote("Rendering Pathset");
		}
		
		
			// Create pathset node
			try {
				pathsetSubGroup.addChild(createPathObject(pathset));
			} catch (Exception ex) {
				// Pathset will not be rendered
				String message = ex + " in pathset " + pathset.getName();
				JOptionPane.showMessageDialog(Config.mainWindow, message);
				
				System.err.println("Terrain.renderPathsets: " + message);
				ex.printStackTrace(System.err);
			}
			// The subgroup is added even when building its paths failed, in which case it is
			// empty.
			pathsetGroup.addChild(pathsetSubGroup);
		}
		pathsetGroup.compile();
		
		// Add pathset branch group to Locale
		locale.addBranchGraph(pathsetGroup);
	}
	
	/**
	 * Creates a square to indicate the level
	 * of the thebes map.
	 * 
	 * @param vertices  Vertex list to base the square on.
	 * @param level     Height of the square.
	 */
	protected void renderLevel(VertexList vertices, float level) {
		if (this.level != null) locale.removeBranchGraph(this.level);
		this.level = new BranchGroup();
		this.level.setCapability(BranchGroup.ALLOW_DETACH);
		this.level.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		this.level.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		this.level.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		
		// Bounding rectangle in X and Z over all vertices. With an empty list, the extremes remain
		// at plus and minus Float.MAX_VALUE.
		float leftX = Float.MAX_VALUE, leftZ = Float.MAX_VALUE;
		float rightX = -Float.MAX_VALUE, rightZ = -Float.MAX_VALUE;
		for (int i = 0; i < vertices.size(); i++) {
			Vertex3D v = vertices.vertexAt(i);
			if (v.x < leftX) {
				leftX = v.x;
			}
			if (v.x > rightX) {
				rightX = v.x;
			}
			if (v.z < leftZ) {
				leftZ = v.z;
			}
			if (v.z > rightZ) {
				rightZ = v.z;
			}
		}
		
		QuadArray shape = new QuadArray(4, QuadArray.COORDINATES);
		shape.setCapability(QuadArray.ALLOW_COLOR_READ);
		shape.setCapability(QuadArray.ALLOW_COORDINATE_READ);
		shape.setCapability(QuadArray.ALLOW_COUNT_READ);
		shape.setCapability(QuadArray.ALLOW_FORMAT_READ);
		shape.setCapability(QuadArray.ALLOW_NORMAL_READ);
		shape.setCapability(QuadArray.ALLOW_REF_DATA_READ);
		shape.setCapability(QuadArray.ALLOW_TEXCOORD_READ);
		// The corners run around the rectangle in order. Together with back-face culling, this
		// means the quad shows from one side only.
		shape.setCoordinate(0, new Point3f(leftX, level, leftZ));
		shape.setCoordinate(1, new Point3f(leftX, level, rightZ));
		shape.setCoordinate(2, new Point3f(rightX, level, rightZ));
		shape.setCoordinate(3, new Point3f(rightX, level, leftZ));
		
		Shape3D polygon = new Shape3D(shape);
		polygon.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
		polygon.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
		polygon.setCapability(Shape3D.ALLOW_COLLISION_BOUNDS_READ);
		polygon.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		
		Appearance shapeArea = new Appearance();
		shapeArea.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_MATERIAL_READ);
		shapeArea.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXGEN_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXTURE_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
		shapeArea.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
		PolygonAttributes polyAttr = new PolygonAttributes();
		polyAttr.setPolygonMode(PolygonAttributes.POLYGON_FILL);
		polyAttr.setCullFace(PolygonAttributes.CULL_BACK);
		shapeArea.setPolygonAttributes(polyAttr);
		Material material = new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setDiffuseColor(new Color3f(1, 1, 1));
		material.setAmbientColor(new Color3f(1, 1, 1));
		shapeArea.setMaterial(material);
		ColoringAttributes colouring = new ColoringAttributes();
		colouring.setColor(new Color3f(0.3F, 0.7F, 1));
		shapeArea.setColoringAttributes(colouring);
		polygon.setAppearance(shapeArea);
		
		this.level.addChild(polygon);
		this.level.compile();
		locale.addBranchGraph(this.level);
	}
	
	/**
	 * Renders the given line array. The previous
	 * line array in the level area is removed.
	 * 
	 * @param edges  Array of vertex connections.
	 */
	public void renderEdges(LineArray edges) {
		// Remove previous edges if they exist
		if (this.edges != null) this.level.removeChild(this.edges);
		
		// Create new branch group
		this.edges = new BranchGroup();
		this.edges.setCapability(BranchGroup.ALLOW_DETACH);
		this.edges.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		
		// Create a new appearance
		Shape3D shape = new Shape3D(edges);
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
		shape.setCapability(Shape3D.ALLOW_COLLISION_BOUNDS_READ);
		shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		
		Appearance shapeArea = new Appearance();
		shapeArea.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_MATERIAL_READ);
		shapeArea.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXGEN_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXTURE_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
		shapeArea.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
		LineAttributes lineAttr = new LineAttributes();
		lineAttr.setLineWidth(5);
		lineAttr.setLineAntialiasingEnable(true);
		shapeArea.setLineAttributes(lineAttr);
		PolygonAttributes polyAttr = new PolygonAttributes();
		polyAttr.setPolygonMode(PolygonAttributes.POLYGON_LINE);
		polyAttr.setCullFace(PolygonAttributes.CULL_BACK);
		shapeArea.setPolygonAttributes(polyAttr);
		Material material = new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setDiffuseColor(new Color3f(1, 1, 1));
		material.setAmbientColor(new Color3f(1, 1, 1));
		shapeArea.setMaterial(material);
		ColoringAttributes colouring = new ColoringAttributes();
		colouring.setColor(new Color3f(1, 0, 0));
		shapeArea.setColoringAttributes(colouring);
		shape.setAppearance(shapeArea);
		this.edges.addChild(shape);
		
		// Add new edges to level
		this.level.addChild(this.edges);
	}
	
	/**
	 * Creates a BranchGroup node for
	 * the specified block.
	 * 
	 * @param block     Block to create node from.
	 * @return          The node that was created.
	 */
	protected BranchGroup createBlockObject(Block block) throws Exception {
		// Create new BranchGroup
		BranchGroup bg = new BranchGroup();
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		
		// Create a new appearance
		Appearance shapeArea = new Appearance();
		shapeArea.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_MATERIAL_READ);
		shapeArea.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXGEN_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXTURE_READ);
		shapeArea.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
		shapeArea.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
		
		// Set drawing mode
		PolygonAttributes polyAttr = new PolygonAttributes();
		// Any drawingMode other than 0 or 1 leaves the PolygonAttributes default in place.
		switch (drawingMode) {
			case DRAWING_LINE: polyAttr.setPolygonMode(PolygonAttributes.POLYGON_LINE); break;
			case DRAWING_FILL: polyAttr.setPolygonMode(PolygonAttributes.POLYGON_FILL); break;
		}
		polyAttr.setCullFace(PolygonAttributes.CULL_BACK);
		shapeArea.setPolygonAttributes(polyAttr);
		
		// Texture colouring modes keep the white default of 1, 1, 1.
		float r = 1, g = 1, b = 1;
		
		// Set colouring mode
		switch (colouringMode) {
			// Grey is 0.5 plus half of index/size. For example, block 1 of 4 gives 0.625, so the
			// blocks run from 0.5 towards 1 in list order.
			case COLOURING_GREY: r = g = b = (float) blocks.indexOf(block) / blocks.size() / 2.0F + 0.5F; break;
			case COLOURING_RANDOM:
				// Each channel lies between 0.3 and 1.0, which keeps random colours away from
				// black.
				r = (float) Math.random() * 0.7F + 0.3F;
				g = (float) Math.random() * 0.7F + 0.3F;
				b = (float) Math.random() * 0.7F + 0.3F;
				break;
		}
		
		Material material = new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setDiffuseColor(new Color3f(r, g, b));
		material.setAmbientColor(new Color3f(r, g, b));
		shapeArea.setMaterial(material);
		ColoringAttributes colouring = new ColoringAttributes();
		colouring.setColor(new Color3f(r, g, b));
		shapeArea.setColoringAttributes(colouring);
		
		// Generate the shape
		if (!renderBlockAttributes) {
			TriangleFan shape = new TriangleFan(vertices, block.getPerimeter(), shapeArea);
			bg.addChild(shape);
		} else {
			TextureAttribute currentTextureAtt = null;
			TextureMapRef currentTexture = null;
			TextureMapRef nextTexture = null;
			TextureMapRef next2Texture = null;
			Attribute004b currentSpecular = null;
			BlockAttributeList attributes = block.getAttributes();
			for (int i = 0; i < attributes.size(); i++) {
				BlockAttribute curATT = attributes.attributeAt(i);
				switch (curATT.getID()) {
					case 0x02:
					case 0x03:
					case 0x04:
					case 0x05:
					case 0x06:
					case 0x07:
					case 0x80:
					case 0x82:
					case 0x83:
					case 0x84:
					case 0x85:
					case 0x86:
					case 0x87:
						bg.addChild(new Shape_Roadsection((Attribute0080) curATT, currentTextureAtt, currentSpecular));
						break;
						
					case 0x08:
					case 0x0b:
					case 0x0c:
					case 0x0d:
					case 0x0e:
					case 0x0f:
					case 0x8b:
					{
						VertexListAttribute vl = (VertexListAttribute) curATT;
						// Sidewalk strips use the texture one place after the current one,
						// whatever the colouring mode.
						bg.addChild(new SidewalkStrip(SidewalkStrip.STANDALONE, false, vertices, vl.getVertexRefs(),
								textureStore, nextTexture, shapeArea));
						break;
					}
					
					case 0x0a:
					{
						VertexListAttribute att = (VertexListAttribute) curATT;
						VertexRefList refList = att.getVertexRefs();
						// When the first two references share an index, the strip is drawn as one
						// triangle. Its third corner is a copy of one end point, lifted 0.15 units
						// in Y.
						if (refList.referenceAt(0).getIndex() == refList.referenceAt(1).getIndex()) {
							// Degenerate strip: draw a single raised triangle instead
							Point3f[] vl = new Point3f[3];
							// The index value decides whether the lifted corner is built from the
							// first point (slot 0) or from the last (slot 2). This swaps which way
							// the triangle winds.
							if (refList.referenceAt(0).getIndex() != 0) {
								vl[0] = vertices.getVertex(refList.referenceAt(2)).toPoint3f();
								vl[1] = vertices.getVertex(refList.referenceAt(3)).toPoint3f();
								vl[2] = new Point3f(vl[0]);
								vl[2].y += SidewalkStrip.SIDEWALK_HEIGHT;
							} else {
								vl[2] = vertices.getVertex(refList.referenceAt(2)).toPoint3f();
								vl[1] = vertices.getVertex(refList.referenceAt(3)).toPoint3f();
								vl[0] = new Point3f(vl[2]);
								vl[0].y += SidewalkStrip.SIDEWALK_HEIGHT;
							}
							Shape_Triangle triangle = new Shape_Triangle(vl, nextTexture);
							bg.addChild(triangle);
						} else {
							SidewalkStrip shape = new SidewalkStrip(SidewalkStrip.STANDALONE, false, vertices, att.getVertexRefs(),
									textureStore, nextTexture, shapeArea);
							bg.addChild(shape);
						}
						break;
					}
					
					case 0x1c:
						bg.addChild(new Shape_Facade((Attribute001c) curATT, currentTextureAtt));
						break;
						
					case 0x24:
					case 0xa4:
					{
						VertexListAttribute vl = (VertexListAttribute) curATT;
						// This strip uses the texture two places after the current one.
						TriangleStrip shape = new TriangleStrip(vertices, vl.getVertexRefs(),
								textureStore, next2Texture, true, shapeArea);
						bg.addChild(shape);
						break;
					}
						
					case 0x29:
					case 0x2a:
					case 0x2b:
					case 0x2c:
					case 0x2d:
					case 0x2e:
					case 0x2f:
					case 0xaa:
					{
						VertexListAttribute vl = (VertexListAttribute) curATT;
						TriangleFan shape;
						// The texture is used only in texture-map colouring mode and only once a
						// texture attribute has been seen; otherwise the fan takes the shared
						// block appearance.
						if (colouringMode == COLOURING_TEXTURE_MAP && currentTexture != null) {
							shape = new TriangleFan(vertices, vl.getVertexRefs(),
									textureStore, currentTexture, shapeArea);
						} else {
							shape = new TriangleFan(vertices, vl.getVertexRefs(), shapeArea);
						}
						bg.addChild(shape);
						break;
					}
					
					case 0x30:
					case 0x31:
					case 0x32:
					case 0x33:
					case 0x34:
					case 0x35:
					case 0x36:
					case 0x37:
					{
						TriangleFan shape;
						Attribute0030 att030 = (Attribute0030) curATT;
						if (colouringMode == COLOURING_TEXTURE_MAP && currentTexture != null) {
							shape = new TriangleFan(vertices, att030.getVertexRefs(), textureStore, currentTexture, shapeArea);
						} else {
							shape = new TriangleFan(vertices, att030.getVertexRefs(), shapeArea);
						}
						bg.addChild(shape);
						break;
					}
					
					// Attributes with this ID produce no geometry, but unlike the default case
					// they are not logged.
					case 0x3c:
						// Not drawn
						break;
					
					case 0x40:
					case 0x42:
					case 0x43:
					case 0x44:
					case 0x45:
					case 0x46:
					case 0x47:
					case 0xc0:
					case 0xc2:
					case 0xc3:
					case 0xc4:
					case 0xc5:
					case 0xc6:
					case 0xc7:
						bg.addChild(new Shape_Roadsection((Attribute00c0) curATT, currentTextureAtt, currentSpecular));
						break;
					
					case 0x50:
					case 0x51:
					{
						// Texture attributes change state only; they add no geometry. Shapes read
						// currentTexture, nextTexture and next2Texture from the most recent
						// texture attribute earlier in the same block, so attribute order matters.
						currentTextureAtt = (TextureAttribute) curATT;
						currentTexture = currentTextureAtt.ref;
						TextureList textureList = Config.getTextureList();
						int index = currentTexture.getIndex();
						currentTexture.setList(textureList);
						// An index of 0xffff clears all three texture references, so the shapes
						// that follow fall back to untextured fans.
						if (index != 0xffff) {
							// nextTexture and next2Texture are the entries one and two places
							// after the current one. Each is null when the list is too short to
							// hold it.
							if (textureList.size() > index + 1)
								nextTexture = new TextureMapRef(index + 1, textureList);
							else
								nextTexture = null;
							if (textureList.size() > index + 2)
								next2Texture = new TextureMapRef(index + 2, textureList);
							else
								next2Texture = null;
						} else {
							currentTexture = nextTexture = next2Texture = null;
						}
						break;
					}
						
					case 0x5e:
					case 0xde:
						bg.addChild(new Shape_Facade((AttributeFacade) curATT, currentTextureAtt));
						break;
					
					case 0x60:
					case 0x62:
					case 0x63:
					case 0x64:
					case 0x65:
					case 0x66:
					case 0x67:
					case 0xe0:
					case 0xe2:
					case 0xe3:
					case 0xe4:
					case 0xe5:
					case 0xe6:
					case 0xe7:
					{
						Attribute0060 att060 = (Attribute0060) curATT;
						TriangleFan shape;
						if (colouringMode == COLOURING_TEXTURE_MAP && currentTexture != null) {
							shape = new TriangleFan(vertices, att060.getVertexRefs(), heights, att060.height,
									textureStore, currentTexture, shapeArea);
						} else {
							shape = new TriangleFan(vertices, att060.getVertexRefs(), heights, att060.height, shapeArea);
						}
						bg.addChild(shape);
						break;
					}
					
					case 0x90:
					case 0x92:
					case 0x93:
					case 0x94:
					case 0x95:
					case 0x96:
					case 0x97:
						bg.addChild(new Shape_Roadsection((Attribute0090) curATT, currentTextureAtt, currentSpecular));
						break;
						
					case 0x9c:
						bg.addChild(new Shape_Facade((Attribute009c) curATT, currentTextureAtt));
						break;
					
					case 0xb0:
					case 0xb1:
					case 0xb2:
					case 0xb3:
					case 0xb4:
					case 0xb5:
					case 0xb6:
					case 0xb7:
					{
						Attribute00b0 att0b0 = (Attribute00b0) curATT;
						TriangleFan shape;
						if (colouringMode == COLOURING_TEXTURE_MAP && currentTexture != null) {
							shape = new TriangleFan(vertices, att0b0.getVertexRefs(), textureStore, currentTexture, shapeArea);
						} else {
							shape = new TriangleFan(vertices, att0b0.getVertexRefs(), shapeArea);
						}
						bg.addChild(shape);
						break;
					}
					
					// Unknown attribute IDs are logged and skipped; the block is still returned
					// with its other shapes.
					default: System.out.println("Attribute \"" + curATT + "\" not rendered.");
				}
			}
		}
		
		// Return result
		return bg;
	}
	
	protected BranchGroup createBlockINST(Block block) throws Exception {
			// Create new BranchGroup
			BranchGroup blockBranchGroup = new BranchGroup();
			blockBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
			blockBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
			INSTList inst = block.getINSTList();
			// Returns null for a block with no INST list. The caller adds that null as a child.
			if (inst == null) return null;
			for (int i = 0; i < inst.size(); i++) {
				TransformGroup tg = new TransformGroup();
				Transform3D transform = new Transform3D();
				INSTComponent comp = inst.componentAt(i);
			// The low seven bits of the component's unknown field select the model variant passed
			// to the package store.
			Node instModel = pkgStore.getPKGNode(comp.getPKGName(),
					PKG.LOD_H, comp.getUnknown() & 0x7f,
					Config.geometryPath, textureStore, Config.texturePath);
			// Components whose model cannot be loaded are skipped without any error.
			if (instModel == null) continue;
			// Types other than 128 and 0 keep the identity transform.
			switch (comp.getType()) {
				case 128: {
					INSTSimpleComponent scaleComp = (INSTSimpleComponent) comp;
					float scale = scaleComp.getScale();
					float angle = scaleComp.getAngle();
					transform.setEuler(new Vector3d(0, angle, 0));
					// The scale is applied in X and Z only; Y stays at 1, so the model's height is
					// not changed.
					transform.setScale(new Vector3d(scale, 1, scale));
					transform.setTranslation(new Vector3f(scaleComp.getOrigo().toPoint3f()));
					break;
				}
					
				case 0: {
					INSTCoordinateSystemComponent coordinateComp = (INSTCoordinateSystemComponent) comp;
					Vertex3D x = coordinateComp.getXAxis();
					Vertex3D y = coordinateComp.getYAxis();
					Vertex3D z = coordinateComp.getZAxis();
					Vertex3D o = coordinateComp.getOrigo();
					// The axes are stored as columns and the origin as the translation column,
					// which forms an affine matrix that maps model space into world space.
					Matrix4f matrix = new Matrix4f(
							x.x, y.x, z.x, o.x, 
							x.y, y.y, z.y, o.y,
							x.z, y.z, z.z, o.z,
							0.0f, 0.0f, 0.0f, 1.0f);
					transform.set(matrix);
					break;
				}
			}
				tg.setTransform(transform);
				Appearance shapeArea = new Appearance();
				shapeArea.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
				shapeArea.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
				shapeArea.setCapability(Appearance.ALLOW_MATERIAL_READ);
				shapeArea.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
				shapeArea.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
				shapeArea.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
				shapeArea.setCapability(Appearance.ALLOW_TEXGEN_READ);
				shapeArea.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
				shapeArea.setCapability(Appearance.ALLOW_TEXTURE_READ);
				shapeArea.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
				shapeArea.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
				PolygonAttributes polyAttr = new PolygonAttributes();
				switch (drawingMode) {
					case DRAWING_LINE: polyAttr.setPolygonMode(PolygonAttributes.POLYGON_LINE); break;
					case DRAWING_FILL: polyAttr.setPolygonMode(PolygonAttributes.POLYGON_FILL); break;
				}
				polyAttr.setCullFace(PolygonAttributes.CULL_BACK);
				shapeArea.setPolygonAttributes(polyAttr);
				float r = 1, g = 1, b = 1;
				switch (colouringMode) {
					case COLOURING_GREY: r = g = b = (float) blocks.indexOf(block) / blocks.size() / 2.0F + 0.5F; break;
					case COLOURING_RANDOM:
						r = (float) Math.random() * 0.7F + 0.3F;
						g = (float) Math.random() * 0.7F + 0.3F;
						b = (float) Math.random() * 0.7F + 0.3F;
						break;
				}
				// These draws replace whatever the colouring switch above chose, so INST colours
				// are always random. The appearance built here is never attached to instModel.
				r = (float) Math.random() * 0.7F + 0.3F;
				g = (float) Math.random() * 0.7F + 0.3F;
				b = (float) Math.random() * 0.7F + 0.3F;
				Material material = new Material();
				material.setCapability(Material.ALLOW_COMPONENT_READ);
				material.setDiffuseColor(new Color3f(r, g, b));
				material.setAmbientColor(new Color3f(r, g, b));
				shapeArea.setMaterial(material);
				ColoringAttributes colouring = new ColoringAttributes();
				colouring.setColor(new Color3f(r, g, b));
				shapeArea.setColoringAttributes(colouring);
			tg.addChild(instModel);
			blockBranchGroup.addChild(tg);
			}
			return blockBranchGroup;
	}
	
	/**
	 * Creates a BranchGroup node holding the
	 * models placed along the paths of the
	 * specified pathset.
	 * 
	 * @param pathset   Pathset to create node from.
	 * @return          The node that was created.
	 */
	protected BranchGroup createPathObject(Pathset pathset) throws Exception {
			// Create new BranchGroup
			BranchGroup pathsetBranchGroup = new BranchGroup();
			pathsetBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
			pathsetBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
			double angle;
			PathList paths = pathset.getPaths();
			// Returns null when the pathset has no path list. The caller then adds that null as a
			// child.
			if(paths == null)
				return null;
			// A failing path is reported and skipped; the remaining paths in the set are still
			// built.
			for (int i = 0; i < paths.size(); i++) {
			try {
				float height;
				int numberOfPKGs;
				int incrementPKGNum;
				
				Path tempPath = paths.pathAt(i);
				// Each pair of consecutive points forms one segment. A path with fewer than two
				// points places nothing.
				for(int y = 0; y < tempPath.getPoints().size() - 1; y ++) {
					Point3f point1 = tempPath.getPoints().pathPointAt(y).getPoint().toPoint3f();
					Point3f point2 = tempPath.getPoints().pathPointAt(y + 1).getPoint().toPoint3f();
					Vector3f dir = new Vector3f();
					dir.sub(point2, point1);
					float length = dir.length();
					dir.normalize();
					// atan of z/x recovers only a half-turn; the quadrant tests below shift the
					// angle by a half turn for negative x and a whole turn for positive x and
					// negative z, which gives the full-turn angle of the direction. With dir.x
					// equal to 0 the division gives an infinity or NaN, which atan turns into
					// plus or minus a quarter turn or NaN.
					angle = Math.atan(dir.z / dir.x);
					if(dir.x < 0 && dir.z < 0)
						angle += Math.PI;
					else if(dir.x < 0 && dir.z >= 0)
						angle += Math.PI;
					else if (dir.x >= 0 && dir.z < 0)
						angle += Math.PI * 2.0;
					switch (tempPath.getType()) {
					case Path.TYPE_POINTS:
						numberOfPKGs = 1;
						incrementPKGNum = 2;
						break;
					case Path.TYPE_LINES:
						numberOfPKGs = 1;
						incrementPKGNum = 2;
						break;
					case Path.TYPE_LINESTRIP:
						numberOfPKGs = (int)(length / tempPath.getSpacing());
						incrementPKGNum = 1;
						break;
						// Any other path type aborts this path only, through the catch below.
						default: throw new Exception("Unknown path type");
					}
					Vector3f next = new Vector3f(point1);
					// With types 0 and 1, numberOfPKGs is 1 and the step is 2, so exactly one
					// model is placed per segment. With type 2 one model is placed per full
					// spacing: a length of 10 with spacing 3 gives (int)(10/3) = 3 models.
					for(int j = 0; j < numberOfPKGs; j += incrementPKGNum) {
						PKG pkg = pkgStore.getPKG(tempPath.getName(), Config.geometryPath);
						Node pathModel = pkgStore.getPKGNode(tempPath.getName(),
														   PKG.LOD_H, 0,
														   Config.geometryPath, textureStore, Config.texturePath);
						// Height is the absolute span between the package's highest and lowest Y
						// values.
						height = bogusFindHeight(pkg);
						TransformGroup tg = new TransformGroup();
						Transform3D transform = new Transform3D();
						transform.setEuler(new Vector3d(0, angle, 0));
						// The model is raised by half its own height so that it sits on the path
						// point rather than being centred on it. The lift accumulates if next is
						// not reset between models.
						next.y += height / 2.0F;
						transform.setTranslation(next);
						tg.setTransform(transform);
						tg.addChild(pathModel);
						pathsetBranchGroup.addChild(tg);
						// next is rebuilt from point1 plus one spacing along dir for each model
						// placed so far, so the models follow one another along the segment and
						// the height lift added above is not carried over.
						next.scaleAdd(tempPath.getSpacing() * (j + 1), dir, point1);
						if (tempPath.getName().equals("sp_transbayexit_f") ||
							tempPath.getName().equals("sp_embarcexit_f") ||
							tempPath.getName().equals("sp_civcentrexit_f") || i == 45) {
							System.err.println(tempPath.getName());
							System.err.println(point1 + "->" + point2);
							System.err.println("Direction: " + dir);
							System.err.println("Angle: " + 180 * angle / Math.PI + ", path: " + Integer.toHexString(i));
							System.err.println("Height: " + height + ", origo: " + next);
						}
						}
				}
			} catch (Exception ex) {
				// Path will not be rendered
				String message = ex + " in pathset " + pathset.getName() + ", path " + Integer.toHexString(i) + ".";
				JOptionPane.showMessageDialog(Config.mainWindow, message);
				System.err.println("Terrain.renderPathsets: " + message);
				ex.printStackTrace(System.err);
			}
		}
		return pathsetBranchGroup;
	}
	
	/**
	 * The package must have been loaded; pkg must not be null.
	 */
	protected float bogusFindHeight(PKG pkg) {
			return Math.abs(pkg.getMaxY() - pkg.getMinY());
	}
	
	/**
	 * Creates a 3D text label with the specified
	 * block's ID.
	 * 
	 * @param block     The Block to create the label for.
	 * @param index     Index of the given block.
	 */
	protected Node createBlockIDLabel(Block block, int index) {
		// Get center position of block
		Point3f center = new Point3f();
		PerimeterList perimeter = block.getPerimeter();
		if (perimeter == null) return null;
		int n = perimeter.size();
		for (int i = 0; i < n; i++) {
			PerimeterVertex v = perimeter.perimeterAt(i);
			Vertex3D vertex = vertices.vertexAt(v.getIndex());
			center.x += vertex.x;
			center.y += vertex.y;
			center.z += vertex.z;
		}
		// The label sits at the average of the perimeter vertices. An empty perimeter divides by
		// zero and gives NaN coordinates.
		center.x /= n;
		center.y /= n;
		center.z /= n;
		// The label is lifted 2 units above the block centre.
		Vertex3D o = new Vertex3D(center.x, center.y + 2, center.z);
		
		// Create transform
		TransformGroup tg = new TransformGroup();
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		Transform3D t = new Transform3D();
		t.set(new Vector3f(o.toPoint3f()));
		tg.setTransform(t);
		
		// Create a parent transform group
		TransformGroup parent = new TransformGroup();
		parent.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		// parent is attached but nothing is ever added to it, so the label hangs directly off tg.
		tg.addChild(parent);
		
		// Create label
		OrientedShape3D label = new OrientedShape3D();
		label.setCapability(OrientedShape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
		label.setCapability(OrientedShape3D.ALLOW_APPEARANCE_READ);
		label.setCapability(OrientedShape3D.ALLOW_COLLISION_BOUNDS_READ);
		label.setCapability(OrientedShape3D.ALLOW_GEOMETRY_READ);
		// With rotation about the origin of the label, the text turns to face the viewer around
		// its own anchor.
		label.setAlignmentMode(OrientedShape3D.ROTATE_ABOUT_POINT);
		label.setRotationPoint(0, 0, 0);
		Text3D text = new Text3D(font, Integer.toHexString(index));
		label.setGeometry(text);
		
		// Create label appearance
		Appearance app = new Appearance();
		app.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
		app.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
		app.setCapability(Appearance.ALLOW_MATERIAL_READ);
		app.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
		app.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
		app.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
		app.setCapability(Appearance.ALLOW_TEXGEN_READ);
		app.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
		app.setCapability(Appearance.ALLOW_TEXTURE_READ);
		app.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
		app.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
		ColoringAttributes ca = new ColoringAttributes();
		ca.setColor(new Color3f(1, 0, 0));
		app.setColoringAttributes(ca);
		label.setAppearance(app);
		
		// Add label to TransformGroup and return
		tg.addChild(label);
		return tg;
	}
	
	/**
	 * Adds a camera to the universe.
	 * 
	 * @param camera    The camera to add.
	 */
	public void addCamera(Camera camera) {
		// The view group allows children to be extended, so cameras can be added while it is live.
		camera.setCapability(BranchGroup.ALLOW_DETACH);
		view.addChild(camera);
	}
	
	/**
	 * Removes the specified camera from the universe.
	 * 
	 * @param camera    The camera to remove.
	 */
	public void removeCamera(Camera camera) {
		// Not implemented
	}
	
	/**
	 * Clears any existing markers.
	 */
	public void clearMarkers() {
		// Clearing markers twice is harmless, because markers is reset to null.
		if (markers != null) {
			locale.removeBranchGraph(markers);
			markers = null;
		}
	}
	
	/**
	 * Handler for vertexSelected event. Renders selection
	 * markers at the specified locations.
	 * 
	 * @param selection  Array of vertices that were selected.
	 *                   Must be of type Vertex3D.
	 */
	public void verticesSelected(Object[] selection) {
		// Remove previous selection
		clearMarkers();
		
		// Create new BranchGroup
		markers = new BranchGroup();
		markers.setCapability(BranchGroup.ALLOW_DETACH);
		markers.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		
		// Create a new marker
		LineArray shape = new LineArray(6, LineArray.COORDINATES);
		shape.setCapability(LineArray.ALLOW_COLOR_READ);
		shape.setCapability(LineArray.ALLOW_COORDINATE_READ);
		shape.setCapability(LineArray.ALLOW_COUNT_READ);
		shape.setCapability(LineArray.ALLOW_FORMAT_READ);
		shape.setCapability(LineArray.ALLOW_NORMAL_READ);
		shape.setCapability(LineArray.ALLOW_REF_DATA_READ);
		shape.setCapability(LineArray.ALLOW_TEXCOORD_READ);
		shape.setCoordinate(0, new Point3f(-1, 0, 0));
		shape.setCoordinate(1, new Point3f(1, 0, 0));
		shape.setCoordinate(2, new Point3f(0, -1, 0));
		shape.setCoordinate(3, new Point3f(0, 1, 0));
		shape.setCoordinate(4, new Point3f(0, 0, -1));
		shape.setCoordinate(5, new Point3f(0, 0, 1));
		
		for (int i = 0; i < selection.length; i++)
		{
			TransformGroup tg = new TransformGroup();
			Transform3D t = new Transform3D();
			// Each selected object must be a Vertex3D; anything else causes a ClassCastException.
			t.set(new Vector3f(((Vertex3D) selection[i]).toPoint3f()));
			tg.setTransform(t);
			
			Shape3D polygon = new Shape3D(shape);
			polygon.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
			polygon.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
			polygon.setCapability(Shape3D.ALLOW_COLLISION_BOUNDS_READ);
			polygon.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
			
			// Create appearance
			Appearance shapeArea = new Appearance();
			shapeArea.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
			shapeArea.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
			shapeArea.setCapability(Appearance.ALLOW_MATERIAL_READ);
			shapeArea.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
			shapeArea.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
			shapeArea.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
			shapeArea.setCapability(Appearance.ALLOW_TEXGEN_READ);
			shapeArea.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
			shapeArea.setCapability(Appearance.ALLOW_TEXTURE_READ);
			shapeArea.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
			shapeArea.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
			
			ColoringAttributes colouring = new ColoringAttributes();
			colouring.setColor(new Color3f(1, 0, 0));
			shapeArea.setColoringAttributes(colouring);
			polygon.setAppearance(shapeArea);
			
			tg.addChild(polygon);
			
			markers.addChild(tg);
		}
		
		// Add markers
		locale.addBranchGraph(markers);
	}
	
	/**
	 * Calls createTerrain.
	 */
	public void redraw() {
		// A redraw passes no progress monitor, so updates are skipped.
		createTerrain(vertices, heights, textures, blocks, null);
	}
	
	/**
	 * Returns drawing mode.
	 */
	public int getDrawingMode() {
		return drawingMode;
	}
	
	/**
	 * Sets drawing mode.
	 */
	public void setDrawingMode(int mode) {
		drawingMode = mode;
	}
	
	/**
	 * Returns lighting mode.
	 */
	public int getLightingMode() {
		return lightingMode;
	}
	
	/**
	 * Sets lighting mode.
	 */
	public void setLightingMode(int mode) {
		lightingMode = mode;
	}
	
	/**
	 * Returns colouring mode.
	 */
	public int getColouringMode() {
		return colouringMode;
	}
	
	/**
	 * Sets colouring mode.
	 */
	public void setColouringMode(int mode) {
		colouringMode = mode;
	}
	
	/**
	 * Returns whether or not to show block
	 * indices. Will only render block labels
	 * immediately if term.redraw() is called.
	 */
	public boolean getShowBlockIndices() {
		return showBlockIndices;
	}
	
	/**
	 * Sets whether or not to show block indices.
	 * Will not render block labels immediately;
	 * term.redraw() must be called.
	 */
	public void setShowBlockIndices(boolean show) {
		showBlockIndices = show;
	}
	
	/**
	 * Returns whether or not to render block
	 * attributes. Will only render block labels
	 * immediately if term.redraw() is called.
	 */
	public boolean getRenderBlockAttributes() {
		return renderBlockAttributes;
	}
	
	/**
	 * Sets whether or not to render block attributes.
	 * Will not render blocks immediately; term.redraw()
	 * must be called.
	 */
	public void setRenderBlockAttributes(boolean render) {
		renderBlockAttributes = render;
	}
	
	/**
	 * Returns true if INST items should be shown.
	 */
	public boolean getShowINST() {
		return showINST;
	}
	
	/**
	 * Set whether or not to show INST items. Use
	 * redraw() for changes to take effect.
	 */
	public void setShowINST(boolean showINST) {
		this.showINST = showINST;
	}
	
	/**
	 * Loads render options from the specified
	 * option element.
	 */
	public void setOptions(Element options) {
		NodeList l;
		
		// Drawing mode
		l = options.getElementsByTagName("DRAWING_MODE");
		if (l.getLength() != 0) {
			// This expects the element to have a text child; an empty element throws. Unknown
			// names fall back to Fill.
			setDrawingMode(getDrawingModeByName(((Element) l.item(0)).getFirstChild().getNodeValue()));
		}
		
		// Colouring mode
		l = options.getElementsByTagName("COLOURING_MODE");
		if (l.getLength() != 0) {
			// Unknown names fall back to Random.
			setColouringMode(getColouringModeByName(((Element) l.item(0)).getFirstChild().getNodeValue()));
		}
		
		// Lighting mode
		l = options.getElementsByTagName("LIGHTING_MODE");
		if (l.getLength() != 0) {
			// Unknown names fall back to Unlit.
			setLightingMode(getLightingModeByName(((Element) l.item(0)).getFirstChild().getNodeValue()));
		}
		
		// Show block indices
		l = options.getElementsByTagName("SHOW_BLOCK_INDICES");
		if (l.getLength() != 0) {
			Element e = (Element) l.item(0);
			if (e.hasChildNodes()) {
				// Any text other than "Yes" turns the option off; an empty element leaves the
				// current value unchanged.
				setShowBlockIndices("Yes".equals(e.getFirstChild().getNodeValue()));
			}
		}
		
		// Render block attributes
		l = options.getElementsByTagName("RENDER_BLOCK_ATTRIBUTES");
		if (l.getLength() != 0) {
			Element e = (Element) l.item(0);
			if (e.hasChildNodes()) {
				setRenderBlockAttributes("Yes".equals(e.getFirstChild().getNodeValue()));
			}
		}
		
		// Render INST
		l = options.getElementsByTagName("RENDER_INST");
		if (l.getLength() != 0) {
			Element e = (Element) l.item(0);
			if (e.hasChildNodes()) {
				setShowINST("Yes".equals(e.getFirstChild().getNodeValue()));
			}
		}
	}
	
	/**
	 * Creates a &lt;TERRAIN&gt; element from
	 * current settings.
	 * 
	 * @param doc      Document to add the node to.
	 */
	public Element getOptions(Document doc) {
		Element options = doc.createElement("TERRAIN");
		Element temp;
		
		// Drawing mode
		temp = doc.createElement("DRAWING_MODE");
		temp.appendChild(doc.createTextNode(getDrawingName(drawingMode)));
		options.appendChild(temp);
		
		// Colouring mode
		temp = doc.createElement("COLOURING_MODE");
		temp.appendChild(doc.createTextNode(getColouringName(colouringMode)));
		options.appendChild(temp);
		
		// Lighting mode
		temp = doc.createElement("LIGHTING_MODE");
		temp.appendChild(doc.createTextNode(getLightingName(lightingMode)));
		options.appendChild(temp);
		
		// Show block indices
		temp = doc.createElement("SHOW_BLOCK_INDICES");
		temp.appendChild(doc.createTextNode(showBlockIndices ? "Yes" : "No"));
		options.appendChild(temp);
		
		// Render block attributes
		temp = doc.createElement("RENDER_BLOCK_ATTRIBUTES");
		temp.appendChild(doc.createTextNode(renderBlockAttributes ? "Yes" : "No"));
		options.appendChild(temp);
		
		// Render INST
		temp = doc.createElement("RENDER_INST");
		temp.appendChild(doc.createTextNode(showINST ? "Yes" : "No"));
		options.appendChild(temp);
		
		return options;
	}
	
	/**
	 * Array of drawing mode names.
	 */
	public static final String[] drawingNames = { "Lines", "Fill" };
	
	/**
	 * Array of lighting mode names.
	 */
	public static final String[] lightingNames = { "Unlit", "Lit" };

	/**
	 * Array of colouring mode names.
	 */
	public static final String[] colouringNames = {
		"Grey indexed",
		"Random",
		"Texture indexed",
		"Texture map"
	};
	
	/**
	 * Returns an index matching the given name from
	 * name pool pool.
	 * 
	 * @param name   Name to search for.
	 * @param pool   Array of names to search in.
	 * @return       The index of name in pool,
	 *               or -1 if it wasn't found.
	 */
	protected static int getIndexByName(String name, String[] pool) {
		int i;
		// The loop body is empty; i stops at the first match, or at pool.length when there is
		// none.
		for (i = 0; i < pool.length && !pool[i].equals(name); i++);
		return i < pool.length ? i : -1;
	}
	
	/**
	 * Returns a drawing mode name based on the given
	 * drawing mode.
	 * 
	 * @param mode  Drawing mode to get name for.
	 */
	public static String getDrawingName(int mode) {
		// The mode must be a valid index into the array; any other value throws.
		return drawingNames[mode];
	}
	
	/**
	 * Returns a drawing mode based on the given
	 * drawing mode name.
	 * 
	 * @param name  Drawing mode name to convert.
	 */
	public static int getDrawingModeByName(String name) {
		int value = getIndexByName(name, drawingNames); 
		return (value == -1) ? DRAWING_FILL : value;
	}
	
	/**
	 * Returns a lighting mode name based on the given
	 * lighting mode.
	 * 
	 * @param mode  Lighting mode to get name for.
	 */
	public static String getLightingName(int mode) {
		return lightingNames[mode];
	}
	
	/**
	 * Returns a lighting mode based on the given
	 * lighting mode name.
	 * 
	 * @param name  Lighting mode name to convert.
	 */
	public static int getLightingModeByName(String name) {
		int value = getIndexByName(name, lightingNames); 
		return (value == -1) ? LIGHTING_UNLIT : value;
	}
	
	/**
	 * Returns a colouring mode name based on the given
	 * colouring mode.
	 * 
	 * @param mode  Colouring mode to get name for.
	 */
	public static String getColouringName(int mode) {
		return colouringNames[mode];
	}
	
	/**
	 * Returns a colouring mode based on the given
	 * colouring mode name.
	 * 
	 * @param name  Colouring mode name to convert.
	 */
	public static int getColouringModeByName(String name) {
		int value = getIndexByName(name, colouringNames); 
		return (value == -1) ? COLOURING_RANDOM : value;
	}
}
