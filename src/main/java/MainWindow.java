/*
 * Provides the editor's main frame. It fills the screen of its graphics configuration, hosts a
 * desktop pane for child views, and builds a menu bar whose items each carry a numeric command
 * string that actionPerformed dispatches in one switch. The edited model lives in static lists on
 * Config, which every command reads from or replaces, so the frame keeps little state of its own
 * beyond two file dialogs and a monitor field. Opening and saving PSDL or PSDL-ML files, reading
 * INST files and the neighbour search run on worker threads that show a ProgressWindow. INST
 * saving, vertex import, appending, both exports and the bounds computation run directly in the
 * listener call. After any load the lists are pushed into Config first, and only then is the
 * terrain rebuilt from them.
 */
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Acts as the window listener and as the single action listener for all of its own menu items; the
 * constructor and addMenu make both registrations.
 */
public class MainWindow 
	extends JFrame 
	implements WindowListener, ActionListener {
	/**
	 * Command codes for menu items. Each item stores its code as a decimal string action command
	 * and actionPerformed parses it back, so codes must stay unique across all menus. Codes 0 to 8
	 * are File items, 101 to 108 open views, 201 to 205 are miscellaneous commands and 301 to 303
	 * are tools.
	 */
	protected static final int MENU_OPEN = 0;
	protected static final int MENU_SAVE = 1;
	protected static final int MENU_OPEN_INST = 2;
	protected static final int MENU_SAVE_INST = 3;
	protected static final int MENU_OPTIONS = 4;
	protected static final int MENU_EXIT = 5;
	protected static final int MENU_IMPORT_VERTICES = 6;
	protected static final int MENU_EXPORT_PSDLML = 7;
	protected static final int MENU_EXPORT_VRML = 8;

	protected static final int MENU_BLOCK_LIST = 101;
	protected static final int MENU_VERTEX_LIST = 102;
	protected static final int MENU_TEXTURE_LIST = 103;
	protected static final int MENU_TERRAIN_VIEW = 104;
	protected static final int MENU_HEIGHT_LIST = 105;
	protected static final int MENU_ROAD_LIST = 106;
	protected static final int MENU_INST_LIST = 107;
	protected static final int MENU_PATHSET_LIST = 108;
	protected static final int MENU_REFRESH_BLOCKS = 201;
	protected static final int MENU_ABOUT = 202;
	protected static final int MENU_APPEND_PSDL = 203;
	protected static final int MENU_NEW = 204;
	protected static final int MENU_LIST_ATTRIBUTES = 205;
	protected static final int MENU_TOOLS_AUTO_NEIGHBOUR = 301;
	protected static final int MENU_TOOLS_AUTO_DIMENSIONS = 302;
	protected static final int MENU_TOOLS_RANDOM_TERRAIN = 303;
	
	/**
	 * Shared by several commands. openFile, openINSTFile and appendPSDL reset its directory before
	 * showing it, and the first two also reset its title; importVertices shows it as its last use
	 * left it. Saving and both exports share the save dialog the same way, and the exports change
	 * only its directory.
	 */
	protected FileDialog openFileChooser = new FileDialog(
		this, "Load PSDL file", FileDialog.LOAD);
	protected FileDialog saveFileChooser = new FileDialog(
		this, "Save PSDL file", FileDialog.SAVE);

	/**
	 * Progress monitor handed to setTerrainBlocks by appendPSDL; the worker threads each create
	 * their own instead.
	 */
	ProgressWindow monitor;

	/**
	 * Options are loaded before the frame exists, so the constructor and later dialogs find the
	 * stored paths in Config. The frame is then published through Config.mainWindow.
	 */
	public static void main(String[] args) {
		Config.loadOptions();
		Config.mainWindow = new MainWindow();
	}

	// Constructors
	public MainWindow() {
		super("PSDL Viewer");
		// Installs the empty model first, so Config holds empty lists and a cleared terrain before
		// any menu command can run.
		newPSDL();

		this.addWindowListener(this);
		this.addMenu();
		this.setContentPane(new JDesktopPane());

		//
		// Cover the whole screen of this window's
		// graphics configuration
		//
		Rectangle bounds = this.getGraphicsConfiguration().getBounds();
		this.setLocation(bounds.x, bounds.y);
		this.setSize(bounds.width, bounds.height);
		// Shown only after the menu, content pane and size are set, so the frame first appears
		// complete.
		this.setVisible(true);
	}

	/**
	 * Each item gets its MENU_ code as action command and this frame as listener. Mnemonics act
	 * inside an open menu, while accelerators trigger the item without opening the menu.
	 */
	protected void addMenu() {
		JMenuBar menuBar = new JMenuBar();

		// File Menu
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');

		// File / New
		JMenuItem newItem = new JMenuItem("New");
		newItem.setActionCommand(""+MENU_NEW);
		newItem.addActionListener(this);
		newItem.setMnemonic('N');
		// The char widens to an int key code, so only uppercase letters and digits match their VK_
		// codes. Every accelerator uses the same modifier, Alt.
		newItem.setAccelerator(KeyStroke.getKeyStroke('N', ActionEvent.ALT_MASK));
		newItem.getAccessibleContext().setAccessibleDescription
			("Create a new PSDL file");
		fileMenu.add(newItem);

		// File / Open
		JMenuItem openItem = new JMenuItem("Open");
		openItem.setActionCommand(""+MENU_OPEN);
		openItem.addActionListener(this);
		openItem.setMnemonic('O');
		openItem.setAccelerator(KeyStroke.getKeyStroke('O', ActionEvent.ALT_MASK));
		openItem.getAccessibleContext().setAccessibleDescription
			("Open a PSDL file");
		fileMenu.add(openItem);
		
		// File / Save
		JMenuItem saveItem = new JMenuItem("Save");
		saveItem.setActionCommand(""+MENU_SAVE);
		saveItem.addActionListener(this);
		saveItem.setMnemonic('S');
		saveItem.setAccelerator(KeyStroke.getKeyStroke('S', ActionEvent.ALT_MASK));
		saveItem.getAccessibleContext().setAccessibleDescription
			("Save a PSDL file");
		fileMenu.add(saveItem);
		fileMenu.addSeparator();

		// File / Open INST
		JMenuItem openINSTItem = new JMenuItem("Open INST");
		openINSTItem.setActionCommand(""+MENU_OPEN_INST);
		openINSTItem.addActionListener(this);
		openINSTItem.getAccessibleContext().setAccessibleDescription
			("Open an INST file");
		fileMenu.add(openINSTItem);

		// File / Save INST
		JMenuItem saveINSTItem = new JMenuItem("Save INST");
		saveINSTItem.setActionCommand(""+MENU_SAVE_INST);
		saveINSTItem.addActionListener(this);
		saveINSTItem.getAccessibleContext().setAccessibleDescription
			("Save an INST file");
		fileMenu.add(saveINSTItem);
		fileMenu.addSeparator();

		// File / Import vertices
		JMenuItem importVerticesItem = new JMenuItem("Import vertices");
		importVerticesItem.setActionCommand(""+MENU_IMPORT_VERTICES);
		importVerticesItem.addActionListener(this);
		importVerticesItem.setMnemonic('V');
		// The accelerator letter here, Alt+M, differs from the mnemonic V. Several view items
		// below also pair a mnemonic with a different accelerator letter, so keep both in mind
		// when reassigning keys.
		importVerticesItem.setAccelerator(KeyStroke.getKeyStroke('M', ActionEvent.ALT_MASK));
		importVerticesItem.getAccessibleContext().setAccessibleDescription
			("Import vertices from text file");
		fileMenu.add(importVerticesItem);
		
		// File / Append PSDL
		JMenuItem appendPSDLItem = new JMenuItem("Append PSDL file");
		appendPSDLItem.setActionCommand(""+MENU_APPEND_PSDL);
		appendPSDLItem.addActionListener(this);
		appendPSDLItem.setMnemonic('A');
		appendPSDLItem.setAccelerator(KeyStroke.getKeyStroke('A', ActionEvent.ALT_MASK));
		appendPSDLItem.getAccessibleContext().setAccessibleDescription
			("Append an entire PSDL file to the current one");
		fileMenu.add(appendPSDLItem);

		// File / Export PSDL-ML
		JMenuItem exportPSDLMLItem = new JMenuItem("Export PSDL-ML");
		exportPSDLMLItem.setActionCommand(""+MENU_EXPORT_PSDLML);
		exportPSDLMLItem.addActionListener(this);
		exportPSDLMLItem.setMnemonic('M');
		exportPSDLMLItem.getAccessibleContext().setAccessibleDescription
			("Export model to a PSDL-ML file");
		fileMenu.add(exportPSDLMLItem);

		// File / Export VRML
		JMenuItem exportVRMLItem = new JMenuItem("Export VRML");
		exportVRMLItem.setActionCommand(""+MENU_EXPORT_VRML);
		exportVRMLItem.addActionListener(this);
		exportVRMLItem.setMnemonic('V');
		exportVRMLItem.getAccessibleContext().setAccessibleDescription
			("Export model to a VRML file");
		fileMenu.add(exportVRMLItem);
		fileMenu.addSeparator();

		// File / Options
		JMenuItem optionsItem = new JMenuItem("Options...");
		optionsItem.setActionCommand(""+MENU_OPTIONS);
		optionsItem.addActionListener(this);
		optionsItem.setMnemonic('P');
		optionsItem.setAccelerator(KeyStroke.getKeyStroke('P', ActionEvent.ALT_MASK));
		optionsItem.getAccessibleContext().setAccessibleDescription
			("Open options dialog");
		fileMenu.add(optionsItem);
		fileMenu.addSeparator();

		// File / Exit
		JMenuItem exitItem = new JMenuItem("Exit");
		exitItem.setActionCommand(""+MENU_EXIT);
		exitItem.addActionListener(this);
		exitItem.setMnemonic('X');
		exitItem.setAccelerator(KeyStroke.getKeyStroke('X', ActionEvent.ALT_MASK));
		exitItem.getAccessibleContext().setAccessibleDescription
			("Exit PSDL Viewer");
		fileMenu.add(exitItem);
		
		menuBar.add(fileMenu);



		// 
		// View Menu
		//
		JMenu viewMenu = new JMenu("View");
		viewMenu.setMnemonic('V');
			// Submenu grouping every command that opens a new list or terrain view.
			JMenu viewsMenu = new JMenu("Views");
			viewsMenu.setMnemonic('V');
        
			// View / Block list
			JMenuItem blockListItem = new JMenuItem("Block list");
			blockListItem.setActionCommand(""+MENU_BLOCK_LIST);
			blockListItem.addActionListener(this);
			blockListItem.setMnemonic('B');
			blockListItem.setAccelerator(KeyStroke.getKeyStroke('B', ActionEvent.ALT_MASK));
			blockListItem.getAccessibleContext().setAccessibleDescription
				("Open a new block list");
			viewsMenu.add(blockListItem);
		
			// View / Vertex list
			JMenuItem vertexListItem = new JMenuItem("Vertex list");
			vertexListItem.setActionCommand(""+MENU_VERTEX_LIST);
			vertexListItem.addActionListener(this);
			vertexListItem.setMnemonic('V');
			vertexListItem.setAccelerator(KeyStroke.getKeyStroke('E', ActionEvent.ALT_MASK));
			vertexListItem.getAccessibleContext().setAccessibleDescription
				("Open a new vertex list");
			viewsMenu.add(vertexListItem);
		
			// View / Texture list
			JMenuItem textureListItem = new JMenuItem("Texture list");
			textureListItem.setActionCommand(""+MENU_TEXTURE_LIST);
			textureListItem.addActionListener(this);
			textureListItem.setMnemonic('T');
			textureListItem.setAccelerator(KeyStroke.getKeyStroke('K', ActionEvent.ALT_MASK));
			textureListItem.getAccessibleContext().setAccessibleDescription
				("Open a new texture list");
			viewsMenu.add(textureListItem);
		
			// View / Height list
			JMenuItem heightListItem = new JMenuItem("Height list");
			heightListItem.setActionCommand(""+MENU_HEIGHT_LIST);
			heightListItem.addActionListener(this);
			heightListItem.setMnemonic('F');
			heightListItem.setAccelerator(KeyStroke.getKeyStroke('G', ActionEvent.ALT_MASK));
			heightListItem.getAccessibleContext().setAccessibleDescription
				("Open a new height list");
			viewsMenu.add(heightListItem);

			// View / Road list
			JMenuItem roadListItem = new JMenuItem("Road list");
			roadListItem.setActionCommand(""+MENU_ROAD_LIST);
			roadListItem.addActionListener(this);
			roadListItem.setMnemonic('U');
			roadListItem.setAccelerator(KeyStroke.getKeyStroke('U', ActionEvent.ALT_MASK));
			roadListItem.getAccessibleContext().setAccessibleDescription
				("Open a new road list");
			viewsMenu.add(roadListItem);
			
			// View / INST list
			JMenuItem instListItem = new JMenuItem("INST list");
			instListItem.setActionCommand(""+MENU_INST_LIST);
			instListItem.addActionListener(this);
			instListItem.setMnemonic('I');
			instListItem.setAccelerator(KeyStroke.getKeyStroke('I', ActionEvent.ALT_MASK));
			instListItem.getAccessibleContext().setAccessibleDescription
				("Open a new INST list");
			viewsMenu.add(instListItem);
			
			// View / Terrain view
			JMenuItem terrainViewItem = new JMenuItem("Terrain view");
			terrainViewItem.setActionCommand(""+MENU_TERRAIN_VIEW);
			terrainViewItem.addActionListener(this);
			terrainViewItem.setMnemonic('N');
			terrainViewItem.setAccelerator(KeyStroke.getKeyStroke('3', ActionEvent.ALT_MASK));
			terrainViewItem.getAccessibleContext().setAccessibleDescription
				("Open a new terrain view");
			viewsMenu.add(terrainViewItem);

			// View / Pathset list
			JMenuItem pathsetListItem = new JMenuItem("Pathset list");
			pathsetListItem.setActionCommand(""+MENU_PATHSET_LIST);
			pathsetListItem.addActionListener(this);
			pathsetListItem.setMnemonic('P');
			pathsetListItem.setAccelerator(KeyStroke.getKeyStroke('L', ActionEvent.ALT_MASK));
			pathsetListItem.getAccessibleContext().setAccessibleDescription
				("Open a new pathset list");
			viewsMenu.add(pathsetListItem);
		
		viewMenu.add(viewsMenu);
        
		// View / Refresh blocks
		JMenuItem refreshBlocksItem = new JMenuItem("Refresh blocks");
		refreshBlocksItem.setActionCommand(""+MENU_REFRESH_BLOCKS);
		refreshBlocksItem.addActionListener(this);
		refreshBlocksItem.setMnemonic('R');
		refreshBlocksItem.setAccelerator(KeyStroke.getKeyStroke('R', ActionEvent.ALT_MASK));
		refreshBlocksItem.getAccessibleContext().setAccessibleDescription
			("Redraw all city blocks");
		viewMenu.add(refreshBlocksItem);
		viewMenu.addSeparator();
		menuBar.add(viewMenu);



		//
		// Tools Menu
		//
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setMnemonic('T');

		// Tools / Auto neighbour
		JMenuItem autoNeighbourItem = new JMenuItem("Auto neighbours");
		autoNeighbourItem.setActionCommand(""+MENU_TOOLS_AUTO_NEIGHBOUR);
		autoNeighbourItem.addActionListener(this);
		autoNeighbourItem.getAccessibleContext().setAccessibleDescription
			("Automatically sets up all neighbour references of all block perimeters");
		toolsMenu.add(autoNeighbourItem);
		
		// Tools / Auto dimension
		JMenuItem autoDimensionItem = new JMenuItem("Auto dimension");
		autoDimensionItem.setActionCommand(""+MENU_TOOLS_AUTO_DIMENSIONS);
		autoDimensionItem.addActionListener(this);
		autoDimensionItem.getAccessibleContext().setAccessibleDescription
			("Automatically sets the min and max vectors");
		toolsMenu.add(autoDimensionItem);
		
		// Tools / Random city
		JMenuItem randomTerrainItem = new JMenuItem("Random terrain");
		randomTerrainItem.setActionCommand(""+MENU_TOOLS_RANDOM_TERRAIN);
		randomTerrainItem.addActionListener(this);
		randomTerrainItem.getAccessibleContext().setAccessibleDescription
			("Generate a random city");
		toolsMenu.add(randomTerrainItem);
		
		menuBar.add(toolsMenu);
		
		
		
		
		//
		// Help Menu
		//
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('H');

		// Help / List attributes
		JMenuItem listAttributesItem = new JMenuItem("List block attributes...");
		listAttributesItem.setActionCommand(""+MENU_LIST_ATTRIBUTES);
		listAttributesItem.addActionListener(this);
		listAttributesItem.getAccessibleContext().setAccessibleDescription
			("Shows a list of all known attributes");
		helpMenu.add(listAttributesItem);
		
		// Help / About
		JMenuItem aboutItem = new JMenuItem("About...");
		aboutItem.setActionCommand(""+MENU_ABOUT);
		aboutItem.addActionListener(this);
		aboutItem.setMnemonic('A');
		// The string form parses a key name, which gives F1 with no modifier, unlike the Alt
		// accelerators above.
		aboutItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
		aboutItem.getAccessibleContext().setAccessibleDescription
			("Shows info about this program");
		helpMenu.add(aboutItem);
		menuBar.add(helpMenu);
		
		this.setJMenuBar(menuBar);
	}

	//
	// Implementation of ActionListener
	//
	public void actionPerformed(ActionEvent e) {
		// Every command string is a decimal MENU_ code set in addMenu. A code with no matching
		// case falls through the switch and does nothing.
		switch (Integer.parseInt(e.getActionCommand())) {
			case MENU_OPEN: {
				this.openFile();
				break;
			}
			case MENU_SAVE: {
				this.saveFile();
				break;
			}
			case MENU_OPEN_INST: {
				this.openINSTFile();
				break;
			}
			case MENU_SAVE_INST: {
				this.saveINSTFile();
				break;
			}
			case MENU_OPTIONS: {
				this.showOptions();
				break;
			}
			case MENU_EXIT: {
				this.exit();
				break;
			}
			case MENU_IMPORT_VERTICES: {
				this.importVertices();
				break;
			}
			case MENU_EXPORT_PSDLML: {
				this.exportPSDLML();
				break;
			}
			case MENU_EXPORT_VRML: {
				this.exportVRML();
				break;
			}
			case MENU_BLOCK_LIST: {
				// Each view is titled with its kind plus one more than the number of views of that
				// kind already in Config; for example, with two block lists open the next one is
				// "Blocks.3". Every list view is added with bounds 0,0,200,400.
				BlockListView view = new BlockListView(
					"Blocks."+(Config.blockListViews.size()+1));
				view.setList(Config.getBlockList());
				Config.addView(view, new Rectangle(0,0,200,400));
				break;
			}
			case MENU_VERTEX_LIST: {
				VertexListView view = new VertexListView(
					"Vertices."+(Config.vertexListViews.size()+1));
				view.setList(Config.getVertexList());
				Config.addView(view, new Rectangle(0,0,200,400));
				break;
			}
			case MENU_TEXTURE_LIST: {
				TextureListView view = new TextureListView(
					"Textures."+(Config.textureListViews.size()+1));
				view.setList(Config.getTextureList());
				Config.addView(view, new Rectangle(0,0,200,400));
				break;
			}
			case MENU_HEIGHT_LIST: {
				HeightListView view = new HeightListView(
					"Heights."+(Config.heightListViews.size()+1));
				view.setList(Config.getHeightList());
				Config.addView(view, new Rectangle(0,0,200,400));
				break;
			}
			case MENU_ROAD_LIST: {
				RoadListView view = new RoadListView(
					"Roads."+(Config.roadListViews.size()+1));
				view.setList(Config.getRoadList());
				Config.addView(view, new Rectangle(0,0,200,400));
				break;
			}
			case MENU_INST_LIST: {
				INSTBlockListView view = new INSTBlockListView(
					"INST."+(Config.instBlockListViews.size()+1));
				// The INST view is fed the block list, not a separate INST list.
				view.setList(Config.getBlockList());
				Config.addView(view, new Rectangle(0,0,200,400));
				break;
			}
			case MENU_PATHSET_LIST: {
				PathsetListView view = new PathsetListView(
					"Pathsets."+(Config.pathsetListViews.size()+1));
				view.setList(Config.getPathsetList());
				Config.addView(view, new Rectangle(0,0,200,400));
				break;
			}
			case MENU_TERRAIN_VIEW: {
				TerrainView view = new TerrainView(
					"Terrain."+(Config.terrainViews.size()+1));
				// A terrain view gets no list; it is only registered with Config.
				Config.addView(view, new Rectangle(0,0,200,400));
				break;
			}
			case MENU_REFRESH_BLOCKS: {
				// Rebuilds the terrain from the current lists and passes null for the monitor,
				// unlike the loading threads, which pass their ProgressWindow.
				Config.setTerrainBlocks(
					Config.getVertexList(), 
					Config.getHeightList(),
					Config.getTextureList(),
					Config.getBlockList(),
					null);
				break;
			}
			case MENU_ABOUT: {
				String message = "";
				message += "PSDL Viewer\n\n";
				message += "Experimental analyzer/editor for PSDL files.\n";
				message += "PSDL files define terrain, roads and simple\n";
				message += "buildings for a city in the Microsoft game \n";
				message += "Midtown Madness 2.\n\n";
				message += "PSDL Viewer was created by Alex Sample,\n";
				message += "a.k.a. sample_user. For more information about \n";
				message += "Midtown Madness, check out\n";
				message += "http://www.psdl-viewer.example/";
				// The icon is looked up as a classpath resource through the system class loader.
				ClassLoader cl = ClassLoader.getSystemClassLoader();
				JOptionPane.showMessageDialog(this,
					message, "About PSDL Viewer",
					JOptionPane.INFORMATION_MESSAGE,
					new ImageIcon(cl.getResource("icons/about_icon.gif"))
				);
				break;
			}
			case MENU_APPEND_PSDL: {
				this.appendPSDL();
				break;
			}
			case MENU_NEW: {
				this.newPSDL();
				break;
			}
			case MENU_LIST_ATTRIBUTES: {
				// The attribute names come back as one string, shown read-only in a scrolling area
				// of 256 by 200.
				JTextArea area = new JTextArea(BlockAttribute.getAttributeNames());
				area.setEditable(false);
				JScrollPane pane = new JScrollPane(area);
				pane.setPreferredSize(new Dimension(256,200));
				JOptionPane.showMessageDialog(this,
					pane, "Known block attributes",
					JOptionPane.INFORMATION_MESSAGE);
				break;
			}
			case MENU_TOOLS_AUTO_NEIGHBOUR: {
				this.autoNeighbour();
				break;
			}
			case MENU_TOOLS_AUTO_DIMENSIONS: {
				this.autoDimension();
				break;
			}
			case MENU_TOOLS_RANDOM_TERRAIN: {
				this.randomCity();
				break;
			}
		}
	}

	/**
	 * The class declares no ItemListener and nothing in it registers this method. It only logs the
	 * event to standard error.
	 */
	public void itemStateChanged(ItemEvent e) {
		System.err.println("MainWindow.itemStateChanged: "+e);
	}

	//
	// Implementation of WindowListener
	//
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	/**
	 * Closing the frame ends the whole process through exit, with no save prompt.
	 */
	public void windowClosing(WindowEvent e) {
		this.exit();
	}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}


	//
	// File|New
	//
	public void newPSDL() {
		// Starts from a freshly constructed PSDLFile and copies each of its lists into Config,
		// then rebuilds the terrain from those same lists.
		PSDLFile psdlFile = new PSDLFile();
		Config.setBlockList(psdlFile.getBlocks());
		Config.setVertexList(psdlFile.getVertices());
		Config.setTextureList(psdlFile.getTextures());
		Config.setHeightList(psdlFile.getHeights());
		Config.setDimensions(psdlFile.getDimensions());
		Config.setRoadList(psdlFile.getRoads());
		// Reset directly rather than read from the new PSDLFile. The loader threads copy it from
		// the file, and saving and the PSDL-ML export pass it back.
		Config.unknown3 = 0;
		Config.setTerrainBlocks(
			psdlFile.getVertices(),
			psdlFile.getHeights(),
			psdlFile.getTextures(),
			psdlFile.getBlocks(),
			null);
		// Markers from the previous model are removed after the terrain has been rebuilt.
		Config.getTerrain().clearMarkers();
	}

	//
	// File|Open PSDL file
	//
	protected void openFile() {
		// The title is set each time because the same dialog also serves INST opening.
		this.openFileChooser.setTitle("Open PSDL file");
		openFileChooser.setDirectory(Config.openPath);
		openFileChooser.show();
		String filename = openFileChooser.getFile();
		// getFile returns null when the dialog is cancelled, which leaves Config.openPath
		// unchanged.
		if (filename == null) return;
		Config.openPath = openFileChooser.getDirectory();
		this.openFile(Config.openPath+filename);
	}

	//
	// Open specified file
	//
	protected void openFile(String filename) {
		this.openFile(new File(filename));
	}
	
	protected void openFile(File f) {
		try {
			// Checked up front so a missing path gives the "File not found" message rather than a
			// failure inside the worker thread.
			if (!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());
			// The match is case-sensitive. Only names ending in lowercase ".xml" take the PSDL-ML
			// route; every other name goes to OpenPSDLThread.
			if (f.getName().endsWith(".xml")) {
				// The prompt defaults to 0.1 metres. A cancelled prompt returns null and
				// non-numeric text cannot be parsed, so either makes parseFloat throw. That
				// exception lands in the generic handler below and no thread is started.
				float weldingRange = Float.parseFloat(
					(String)JOptionPane.showInputDialog(this, "Welding range (metres)",
					"Import psdl-ml", JOptionPane.QUESTION_MESSAGE, null, null, "0.1"));
				// Loading happens on a new thread, so this method returns before the model
				// changes. Errors during the load are reported by the thread itself.
				new OpenPSDLMLThread(f.getAbsolutePath(),
					weldingRange, this).start();
			} else {
				new OpenPSDLThread(f.getAbsolutePath(), this).start();
			}
		} catch (FileNotFoundException fnfe) {
			JOptionPane.showMessageDialog(this, "File not found. ("+fnfe.getMessage()+")");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "OpenPSDL: "+e.getMessage());
		}
	}

	//
	// File|Save PSDL file
	//
	protected void saveFile() {
		// Only the dialog runs here. The write happens on SavePSDLThread, which builds the file
		// from Config's lists.
		this.saveFileChooser.setTitle("Save PSDL file");
		saveFileChooser.setDirectory(Config.savePath);
		saveFileChooser.show();
		String filename = saveFileChooser.getFile();
		if (filename == null) return;
		Config.savePath = saveFileChooser.getDirectory();
		new SavePSDLThread(Config.savePath+filename, this).start();
	}

	//
	// File|Open INST file
	//
	protected void openINSTFile() {
		// Same dialog flow as openFile, but the INST load always goes to OpenINSTThread.
		// Unexpected errors show the exception itself rather than only its message.
		try {
			this.openFileChooser.setTitle("Open INST file");
			openFileChooser.setDirectory(Config.openPath);
			openFileChooser.show();
			String filename = openFileChooser.getFile();
			if (filename == null) return;
			Config.openPath = openFileChooser.getDirectory();
			File f = new File(Config.openPath+filename);
			if (!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());
			new OpenINSTThread(f.getAbsolutePath(), this).start();
		} catch (FileNotFoundException fnfe) {
			JOptionPane.showMessageDialog(this, "File not found. ("+fnfe.getMessage()+")");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "OpenINST: "+e);
		}
	}

	//
	// File|Save INST file
	//
	protected void saveINSTFile() {
		try {
			this.saveFileChooser.setTitle("Save INST file");
			saveFileChooser.setDirectory(Config.savePath);
			saveFileChooser.show();
			String filename = saveFileChooser.getFile();
			if (filename == null) return;
			Config.savePath = saveFileChooser.getDirectory();
			// One INSTFile gathers each block's INST list in block order, starting with block 0.
			INSTFile instFile = new INSTFile();
			BlockList blockList = Config.getBlockList();
			for (int i=0; i<blockList.size(); i++) {
				instFile.addComponents(blockList.blockAt(i).getINSTList());
			}
			// Written synchronously on the calling thread. The confirmation shows the full path;
			// an IOException shows an error message instead.
			instFile.write(Config.savePath+filename);
			JOptionPane.showMessageDialog(this, "Wrote file \""+Config.savePath+filename+"\"");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "saveINSTFile: "+e);
		}
	}

	//
	// File|Import vertices...
	//
	protected void importVertices() {
		try {
			
			// Neither title nor directory is set here, so the dialog opens as its last use left
			// it. Only the chosen directory is stored back.
			this.openFileChooser.show();
			String filename = openFileChooser.getFile();
			if (filename == null) return;
			Config.openPath = openFileChooser.getDirectory();
			File f = new File(Config.openPath+filename);
			if (!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());			
			VertexList newVertices = Config.getVertexList();
			
			// The reader is closed however the import ends.
			try (BufferedReader r = new BufferedReader(new FileReader(f))) {
				boolean eof = false;
				float x,y,z;
				while (!eof) {
					String nextLine = r.readLine();
					if (nextLine != null) {
						// Each line must hold at least three comma-separated numbers, read as x, y
						// and z; for example, "1.5,0,-2" adds the vertex (1.5, 0, -2). Extra
						// fields are ignored. A blank or short line makes nextToken throw
						// NoSuchElementException, which the last catch reports, and vertices read
						// before that line stay in the list Config returned.
						StringTokenizer st = new StringTokenizer(nextLine, ",");
						x = Float.parseFloat(st.nextToken());
						y = Float.parseFloat(st.nextToken());
						z = Float.parseFloat(st.nextToken());
						newVertices.add(new Vertex3D(x,y,z));
					} else {
						eof = true;
					}
				}
			}
			Config.setVertexList(newVertices);
		} catch (FileNotFoundException fnfe) {
			JOptionPane.showMessageDialog(this, "File not found. ("+fnfe.getMessage()+")");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "importVertices: "+e);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "importVertices: "+e);
		}
	}

	//
	// File|Append PSDL file
	//
	protected void appendPSDL() {
		try {
			// Unlike openFile, the title is not reset, so the dialog keeps whatever title it last
			// had.
			openFileChooser.setDirectory(Config.openPath);
			openFileChooser.show();
			String filename = openFileChooser.getFile();
			if (filename == null) return;
			Config.openPath = openFileChooser.getDirectory();
			File f = new File(Config.openPath+filename);
			if (!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());
			// The current lists are loaded into a PSDLFile so that append can merge the named file
			// into them, with Config.texturePath passed along. Every list is then taken back into
			// Config and the terrain is rebuilt.
			PSDLFile psdlFile = new PSDLFile();
			psdlFile.setBlocks(Config.getBlockList());
			psdlFile.setVertices(Config.getVertexList());
			psdlFile.setTextures(Config.getTextureList());
			psdlFile.setHeights(Config.getHeightList());
			psdlFile.setDimensions(Config.getDimensions());
			psdlFile.setRoads(Config.getRoadList());
			// Runs on the calling thread, unlike a normal open, so the menu handler does not
			// return until the merge and the redraw finish.
			psdlFile.append(f.getAbsolutePath(), Config.texturePath);
			Config.setBlockList(psdlFile.getBlocks());
			Config.setVertexList(psdlFile.getVertices());
			Config.setHeightList(psdlFile.getHeights());
			Config.setTextureList(psdlFile.getTextures());
			Config.setDimensions(psdlFile.getDimensions());
			Config.setRoadList(psdlFile.getRoads());
			Config.setTerrainBlocks(
				psdlFile.getVertices(),
				psdlFile.getHeights(),
				psdlFile.getTextures(),
				psdlFile.getBlocks(),
				this.monitor);
		} catch (FileNotFoundException fnfe) {
			JOptionPane.showMessageDialog(this, "File not found. ("+fnfe.getMessage()+")");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "appendPSDL: "+e);
		}
	}


	//
	// File|Export XML
	//
	protected void exportPSDLML() {
		try {
			saveFileChooser.setDirectory(Config.savePath);
			saveFileChooser.show();
			String filename = saveFileChooser.getFile();
			if (filename == null) return;
			Config.savePath = saveFileChooser.getDirectory();
			// The export wraps a PSDLFile built from Config, unknown3 included, in a PSDLML
			// writer, all on the calling thread.
			PSDLFile psdlFile = new PSDLFile();
			psdlFile.setBlocks(Config.getBlockList());
			psdlFile.setVertices(Config.getVertexList());
			psdlFile.setTextures(Config.getTextureList());
			psdlFile.setHeights(Config.getHeightList());
			psdlFile.setDimensions(Config.getDimensions());
			psdlFile.setRoads(Config.getRoadList());
			psdlFile.setUnknown3(Config.unknown3);
			PSDLML psdlML = new PSDLML(psdlFile);
			psdlML.write(Config.savePath+filename);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "exportPSDLML: "+e);
		}
	}
	
	//
	// File|Export VRML
	//
	protected void exportVRML() {
		try {
			// The chosen path is passed unchanged to the writing overload; no extension is added.
			saveFileChooser.setDirectory(Config.savePath);
			saveFileChooser.show();
			String filename = saveFileChooser.getFile();
			if (filename == null) return;
			Config.savePath = saveFileChooser.getDirectory();
			exportVRML(Config.savePath+filename);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "exportVRML: "+e);
		}
	}

	// VRML 2.0: one shape, every vertex, one face per block of three or more perimeter points
	protected void exportVRML(String filename) throws IOException {
		// FileWriter creates or truncates the target. PrintWriter does not throw on write errors;
		// it only records them for checkError.
		PrintWriter out = new PrintWriter(new FileWriter(filename));
		out.println("#VRML V2.0 utf8");
		out.println("Shape {");
		out.println("\tgeometry IndexedFaceSet {");
		out.println("\t\tsolid FALSE");
		out.println("\t\tcoord Coordinate {");
		out.println("\t\t\tpoint [");
		// Points are written in vertex-list order, so a perimeter's vertex index is directly its
		// point index in coordIndex.
		VertexList vl = Config.getVertexList();
		for (int i=0; i<vl.size(); i++) {
			Vertex3D v = vl.vertexAt(i);
			out.println("\t\t\t\t"+v.x+" "+v.y+" "+v.z+",");
		}
		out.println("\t\t\t]");
		out.println("\t\t}");
		out.println("\t\tcoordIndex [");
		BlockList bl = Config.getBlockList();
		for (int i=0; i<bl.size(); i++) {
			PerimeterList p = bl.blockAt(i).getPerimeter();
			// Fewer than three points cannot form a face, so such blocks are left out.
			if (p.size() < 3) continue;
			out.print("\t\t\t");
			for (int j=0; j<p.size(); j++) out.print(p.perimeterAt(j).getIndex()+" ");
			// -1 ends each face; for example, a block whose perimeter indices are 4, 5 and 9
			// writes "4 5 9 -1,".
			out.println("-1,");
		}
		out.println("\t\t]");
		out.println("\t}");
		out.println("}");
		out.close();
		// checkError after close reports any failure PrintWriter recorded, turning it into an
		// IOException for the caller.
		if (out.checkError()) throw new IOException("Could not write "+filename);
	}

	////////////////////////////////////////////////////////
	protected static class OpenPSDLThread extends Thread {
		/**
		 * Target path, the frame used as dialog parent, and the progress window that run creates.
		 */
		String filename;
		ProgressWindow monitor;
		MainWindow mainWindow;
		public OpenPSDLThread(String filename, MainWindow mainWindow) {
			this.filename = filename;
			this.mainWindow = mainWindow;
		}
		/**
		 * Runs the PSDL load off the event thread. It opens a progress window and reads the file
		 * with Config.texturePath, then replaces every Config list and unknown3 before rebuilding
		 * the terrain with the same monitor.
		 */
		public void run() {
			try {
				monitor = new ProgressWindow(
					this.mainWindow, "Opening PSDL file");
				monitor.open();
				PSDLFile psdlFile = new PSDLFile(
					this.filename, Config.texturePath, monitor);
				Config.setBlockList(psdlFile.getBlocks());
				Config.setVertexList(psdlFile.getVertices());
				Config.setHeightList(psdlFile.getHeights());
				Config.setTextureList(psdlFile.getTextures());
				Config.setDimensions(psdlFile.getDimensions());
				Config.setRoadList(psdlFile.getRoads());
				Config.unknown3 = psdlFile.getUnknown3();
				Config.setTerrainBlocks(
					psdlFile.getVertices(),
					psdlFile.getHeights(),
					psdlFile.getTextures(),
					psdlFile.getBlocks(),
					monitor);
				// Markers are cleared only after the new terrain exists.
				Config.getTerrain().clearMarkers();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this.mainWindow, "openPSDL: "+e);
			}
			// Placed after the try, so the progress window is also closed when loading fails.
			monitor.close();
		}
	}

	////////////////////////////////////////////////////////
	protected static class OpenPSDLMLThread extends Thread {
		/**
		 * The welding range is kept only to be forwarded to the PSDLML reader.
		 */
		String filename;
		ProgressWindow monitor;
		MainWindow mainWindow;
		float weldRange;
		
		public OpenPSDLMLThread(String filename, float weldRange,
				MainWindow mainWindow) {
			this.filename = filename;
			this.weldRange = weldRange;
			this.mainWindow = mainWindow;
		}
		
		/**
		 * Same sequence as OpenPSDLThread, except that the file is parsed as PSDL-ML with the
		 * welding range chosen in openFile. The model is then taken from the PSDLFile that the
		 * parser produces.
		 */
		public void run() {
			try {
				monitor = new ProgressWindow(
					this.mainWindow, "Opening PSDL-ML file");
				monitor.open();
				PSDLML psdlML = new PSDLML(this.filename,
					Config.texturePath, this.weldRange, monitor);
				PSDLFile psdlFile = psdlML.getPSDLFile();
				Config.setBlockList(psdlFile.getBlocks());
				Config.setVertexList(psdlFile.getVertices());
				Config.setHeightList(psdlFile.getHeights());
				Config.setTextureList(psdlFile.getTextures());
				Config.setDimensions(psdlFile.getDimensions());
				Config.setRoadList(psdlFile.getRoads());
				Config.unknown3 = psdlFile.getUnknown3();
				Config.setTerrainBlocks(
					psdlFile.getVertices(),
					psdlFile.getHeights(),
					psdlFile.getTextures(),
					psdlFile.getBlocks(),
					monitor);
				Config.getTerrain().clearMarkers();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this.mainWindow, "openPSDLML: "+e);
			}
			monitor.close();
		}
	}

	////////////////////////////////////////////////////////
	protected static class SavePSDLThread extends Thread {
		/**
		 * Target path, the parent frame for dialogs, and the progress window created in run.
		 */
		String filename;
		ProgressWindow monitor;
		MainWindow mainWindow;
		
		public SavePSDLThread(String filename, MainWindow mainWindow) {
			this.filename = filename;
			this.mainWindow = mainWindow;
		}
		
		public void run() {
			try {
				monitor = new ProgressWindow(
					this.mainWindow, "Saving PSDL file");
				monitor.open();
				
				// Write to a temporary file first
				File temp = new File(filename+"#");
				// The snapshot is taken from Config when the thread runs, not when Save was
				// chosen.
				PSDLFile psdlFile = new PSDLFile();
				psdlFile.setBlocks(Config.getBlockList());
				psdlFile.setVertices(Config.getVertexList());
				psdlFile.setTextures(Config.getTextureList());
				psdlFile.setHeights(Config.getHeightList());
				psdlFile.setDimensions(Config.getDimensions());
				psdlFile.setRoads(Config.getRoadList());
				psdlFile.setUnknown3(Config.unknown3);
				// The temporary file is the target name plus "#"; for example, city.psdl is first
				// written as city.psdl#. The real file is overwritten by moveFile only after this
				// write returns without an exception.
				psdlFile.write(temp, monitor);
				
				// Move temp file to real file
				this.mainWindow.moveFile(temp, new File(filename));
				
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this.mainWindow, "savePSDL: "+e);
			}
			monitor.close();
		}
	}
	
	////////////////////////////////////////////////////////
	protected static class OpenINSTThread extends Thread {
		/**
		 * Path of the INST file, the parent frame for dialogs, and the progress window created in
		 * run.
		 */
		String filename;
		ProgressWindow monitor;
		MainWindow mainWindow;
		public OpenINSTThread(String filename, MainWindow mainWindow) {
			this.filename = filename;
			this.mainWindow = mainWindow;
		}
		/**
		 * Loads the INST data against the current block list, then re-renders the terrain's INST
		 * content from Config's lists with the same monitor.
		 */
		public void run() {
			try {
				monitor = new ProgressWindow(
					this.mainWindow, "Opening INST file");
				monitor.open();
				// The INSTFile is given the current block list and is not stored afterwards.
				new INSTFile(
					filename, Config.getBlockList(), null, monitor);
				Config.getTerrain().renderINST(
					Config.getVertexList(),
					Config.getHeightList(),
					Config.getTextureList(),
					Config.getBlockList(),
					monitor);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this.mainWindow, "openINST: "+e);
			}
			monitor.close();
		}
	}

	////////////////////////////////////////////////////////
	// File|Options...
	//
	protected void showOptions() {
		// A new dialog is built for each use, parented to this frame.
		OptionDialog optdlg = new OptionDialog(this);
		optdlg.show();
	}

	////////////////////////////////////////////////////////
	// File|Exit
	//
	protected void exit() {
		// Exits with status 0 at once; nothing is saved and no view is consulted first.
		System.exit(0);
	}


	////////////////////////////////////////////////////////
	// Tools|Auto neighbour
	//
	protected void autoNeighbour() {
		// The task's constructor opens its progress window on the calling thread before the search
		// thread starts.
		Thread t = new AutoNeighbourTask(this);
		t.start();
	}
	
	////////////////////////////////////////////////////////
	// Tools|Auto dimension
	//
	protected void autoDimension() {
		// Resets the bounds in the Dimensions object that Config returns and widens them vertex by
		// vertex, so the result is the axis-aligned box of all vertices. For example, vertices
		// (1,2,3) and (-4,5,0) give min (-4,2,0) and max (1,5,3).
		Dimensions dim = Config.getDimensions();
		// Starting min at Float.MAX_VALUE and max at -Float.MAX_VALUE lets the first vertex set
		// both. With no vertices, the values stay at these extremes.
		dim.min.x = dim.min.y = dim.min.z = Float.MAX_VALUE;
		dim.max.x = dim.max.y = dim.max.z = -Float.MAX_VALUE;
		VertexList vl = Config.getVertexList();
		for (int i=0; i<vl.size(); i++) {
			Vertex3D v = vl.vertexAt(i);
			if (v.x < dim.min.x) dim.min.x = v.x;
			if (v.y < dim.min.y) dim.min.y = v.y;
			if (v.z < dim.min.z) dim.min.z = v.z;
			if (v.x > dim.max.x) dim.max.x = v.x;
			if (v.y > dim.max.y) dim.max.y = v.y;
			if (v.z > dim.max.z) dim.max.z = v.z;
		}
	}

	////////////////////////////////////////////////////////
	// Tools|Random city
	//
	protected void randomCity() {
		// The wizard is shown and left to do its own work; nothing here waits for its result.
		new RandomCityWizard(this).setVisible(true);
	}
	
	////////////////////////////////////////////////////////
	// Service
	//
	public void moveFile(File src, File dst) {
		// Copies src into dst, then deletes src. Failures show a dialog here instead of being
		// thrown, so the caller's own catch does not see them.
		try {
			FileInputStream fis = new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(dst);
			// The whole source is taken in a single read into a buffer sized by available().
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fos.write(buffer);
			fos.close();
			fis.close();
			// The source is removed only after both streams have closed without an exception.
			src.delete();
		} catch (FileNotFoundException fnfe) {
			JOptionPane.showMessageDialog(this, "MainWindow.moveFile: File not found. ("+fnfe.getMessage()+")");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "MainWindow.moveFile: "+e.getMessage());
		}
	}
	
	////////////////////////////////////////////////////////
	protected static class AutoNeighbourTask extends Thread {
		/**
		 * Progress window shared between the constructor, which opens it, and run, which updates
		 * and closes it.
		 */
		ProgressWindow monitor;
		MainWindow mainWindow;
		/**
		 * The progress window opens here, on the thread that creates the task, before run starts.
		 */
		public AutoNeighbourTask(MainWindow mainWindow) {
			this.mainWindow = mainWindow;
			monitor = new ProgressWindow(
				this.mainWindow, "Computing perimeters");
			monitor.open();
		}
		
		/**
		 * Walks every block's perimeter, drops consecutive repeats of a vertex index, and looks
		 * for other blocks whose perimeters hold the same vertex. The first such block is recorded
		 * on the vertex, and each further one gets an extra perimeter vertex inserted just before
		 * it.
		 */
		public void run() {
			BlockList blocks = Config.getBlockList();
			// Progress counts blocks, from 0 up to the block count.
			monitor.setMinimum(0);
			monitor.setMaximum(blocks.size());
			for (int i=0; i<blocks.size(); i++) {
				monitor.setNote("Block "+i);
				monitor.setProgress(i);
				PerimeterList perimeter = blocks.blockAt(i).getPerimeter();
				// Index of the previous perimeter vertex, starting at -1 before any vertex has
				// been seen.
				int lastVertex = -1;
				for (int j=0; j<perimeter.size(); j++) {
					// The first shared block is set on the vertex itself,
					// further ones get an extra perimeter vertex
					int addCount = 1;
					PerimeterVertex pv = perimeter.perimeterAt(j);
					// A vertex with a new index is searched for in the other blocks. One that
					// repeats the previous index is removed in the else branch, where j-- makes
					// the loop look again at the entry that slides into its place.
					if (pv.getIndex() != lastVertex) {
						lastVertex = pv.getIndex();
						// For each vertex, the search scans the whole perimeter of every other
						// block.
						for (int k=0; k<blocks.size(); k++) {
							if (i != k) {
								PerimeterList perimeterB = blocks.blockAt(k).getPerimeter();
								int lastVertexB = -1;
								for (int l=0; l<perimeterB.size(); l++) {
									PerimeterVertex pvB = perimeterB.perimeterAt(l);
									// Consecutive repeats on the other perimeter are skipped, so
									// one run of the same index there counts once.
									if (pvB.getIndex() != lastVertexB) {
										lastVertexB = pvB.getIndex();
										if (pvB.getIndex() == lastVertex) {
											if (addCount == 0) {
												// Inserting at j pushes pv to j+1, and the
												// post-increment moves j back onto pv, so the next
												// outer step goes past it. For example, vertex 7
												// shared with blocks 2 and 5 ends as (7,5) followed
												// by the original vertex linked to block 2. The char
												// casts keep only the low 16 bits of each index.
												perimeter.add(j++, new PerimeterVertex((char)lastVertex, (char)k));
											} else {
												pv.setConnectingBlock((char)k);
												addCount = 0;
											}
										}
									}
								}
							}
						}
					} else {
						// Remove a vertex repeating the previous one
						perimeter.remove(j--);
					}
				}
			}
			// The monitor is closed from this worker thread after the last block, with no final
			// progress step.
			monitor.close();
		}
	}
}
