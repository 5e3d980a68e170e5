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

public class MainWindow 
	extends JFrame 
	implements WindowListener, ActionListener {
	/**
	 * Command codes passed to actionPerformed as strings. They must stay distinct, since Java
	 * rejects duplicate case labels.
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
	
	protected FileDialog openFileChooser = new FileDialog(
		this, "Load PSDL file", FileDialog.LOAD);
	protected FileDialog saveFileChooser = new FileDialog(
		this, "Save PSDL file", FileDialog.SAVE);

	ProgressWindow monitor;

	public static void main(String[] args) {
		Config.loadOptions();
		Config.mainWindow = new MainWindow();
	}

	// Constructors
	public MainWindow() {
		super("PSDL Viewer");
		newPSDL();

		this.addWindowListener(this);
		this.addMenu();
		this.setContentPane(new JDesktopPane());

		//
		// Cover the whole screen of this window's
		// graphics configuration
		//
		Rectangle bounds = this.getGraphicsConfiguration().getBounds();
		// Placed at the origin of the screen this window is on, which may not be 0,0 with several
		// monitors.
		this.setLocation(bounds.x, bounds.y);
		this.setSize(bounds.width, bounds.height);
		this.setVisible(true);
	}

	protected void addMenu() {
		JMenuBar menuBar = new JMenuBar();

		// File Menu
		JMenu jMenu1 = new JMenu("File");
		jMenu1.setMnemonic('F');

		// File / New
		JMenuItem jMenuItem4 = new JMenuItem("New");
		jMenuItem4.setActionCommand(""+MENU_NEW);
		jMenuItem4.addActionListener(this);
		jMenuItem4.setMnemonic('N');
		// The char widens to an int key code, so only uppercase letters and digits match their VK_
		// codes. Every accelerator uses the same modifier, Alt.
		jMenuItem4.setAccelerator(KeyStroke.getKeyStroke('N', ActionEvent.ALT_MASK));
		jMenuItem4.getAccessibleContext().setAccessibleDescription
			("Create a new PSDL file");
		jMenu1.add(jMenuItem4);

		// File / Open
		JMenuItem jMenuItem1 = new JMenuItem("Open");
		jMenuItem1.setActionCommand(""+MENU_OPEN);
		jMenuItem1.addActionListener(this);
		jMenuItem1.setMnemonic('O');
		jMenuItem1.setAccelerator(KeyStroke.getKeyStroke('O', ActionEvent.ALT_MASK));
		jMenuItem1.getAccessibleContext().setAccessibleDescription
			("Open a PSDL file");
		jMenu1.add(jMenuItem1);
		
		// File / Save
		JMenuItem jMenuItem2 = new JMenuItem("Save");
		jMenuItem2.setActionCommand(""+MENU_SAVE);
		jMenuItem2.addActionListener(this);
		jMenuItem2.setMnemonic('S');
		jMenuItem2.setAccelerator(KeyStroke.getKeyStroke('S', ActionEvent.ALT_MASK));
		jMenuItem2.getAccessibleContext().setAccessibleDescription
			("Save a PSDL file");
		jMenu1.add(jMenuItem2);
		jMenu1.addSeparator();

		// File / Open INST
		JMenuItem jMenuItem5 = new JMenuItem("Open INST");
		jMenuItem5.setActionCommand(""+MENU_OPEN_INST);
		jMenuItem5.addActionListener(this);
		jMenuItem5.getAccessibleContext().setAccessibleDescription
			("Open an INST file");
		jMenu1.add(jMenuItem5);

		// File / Save INST
		JMenuItem jMenuItem6 = new JMenuItem("Save INST");
		jMenuItem6.setActionCommand(""+MENU_SAVE_INST);
		jMenuItem6.addActionListener(this);
		jMenuItem6.getAccessibleContext().setAccessibleDescription
			("Save an INST file");
		jMenu1.add(jMenuItem6);
		jMenu1.addSeparator();

		// File / Import vertices
		JMenuItem jMenuItem7 = new JMenuItem("Import vertices");
		jMenuItem7.setActionCommand(""+MENU_IMPORT_VERTICES);
		jMenuItem7.addActionListener(this);
		jMenuItem7.setMnemonic('V');
		jMenuItem7.setAccelerator(KeyStroke.getKeyStroke('M', ActionEvent.ALT_MASK));
		jMenuItem7.getAccessibleContext().setAccessibleDescription
			("Import vertices from text file");
		jMenu1.add(jMenuItem7);
		
		// File / Append PSDL
		JMenuItem jMenuItem8 = new JMenuItem("Append PSDL file");
		jMenuItem8.setActionCommand(""+MENU_APPEND_PSDL);
		jMenuItem8.addActionListener(this);
		jMenuItem8.setMnemonic('A');
		jMenuItem8.setAccelerator(KeyStroke.getKeyStroke('A', ActionEvent.ALT_MASK));
		jMenuItem8.getAccessibleContext().setAccessibleDescription
			("Append an entire PSDL file to the current one");
		jMenu1.add(jMenuItem8);

		// File / Export PSDL-ML
		JMenuItem jMenuItem23 = new JMenuItem("Export PSDL-ML");
		jMenuItem23.setActionCommand(""+MENU_EXPORT_PSDLML);
		jMenuItem23.addActionListener(this);
		jMenuItem23.setMnemonic('M');
		jMenuItem23.getAccessibleContext().setAccessibleDescription
			("Export model to a PSDL-ML file");
		jMenu1.add(jMenuItem23);

		// File / Export VRML
		JMenuItem jMenuItem9 = new JMenuItem("Export VRML");
		jMenuItem9.setActionCommand(""+MENU_EXPORT_VRML);
		jMenuItem9.addActionListener(this);
		jMenuItem9.setMnemonic('V');
		jMenuItem9.getAccessibleContext().setAccessibleDescription
			("Export model to a VRML file");
		jMenu1.add(jMenuItem9);
		jMenu1.addSeparator();

		// File / Options
		JMenuItem jMenuItem3 = new JMenuItem("Options...");
		jMenuItem3.setActionCommand(""+MENU_OPTIONS);
		jMenuItem3.addActionListener(this);
		jMenuItem3.setMnemonic('P');
		jMenuItem3.setAccelerator(KeyStroke.getKeyStroke('P', ActionEvent.ALT_MASK));
		jMenuItem3.getAccessibleContext().setAccessibleDescription
			("Open options dialog");
		jMenu1.add(jMenuItem3);
		jMenu1.addSeparator();

		// File / Exit
		JMenuItem jMenuItem0 = new JMenuItem("Exit");
		jMenuItem0.setActionCommand(""+MENU_EXIT);
		jMenuItem0.addActionListener(this);
		jMenuItem0.setMnemonic('X');
		jMenuItem0.setAccelerator(KeyStroke.getKeyStroke('X', ActionEvent.ALT_MASK));
		jMenuItem0.getAccessibleContext().setAccessibleDescription
			("Exit PSDL Viewer");
		jMenu1.add(jMenuItem0);
		
		menuBar.add(jMenu1);



		// 
		// View Menu
		//
		JMenu jMenu2 = new JMenu("View");
		jMenu2.setMnemonic('V');
			JMenu jMenu5_ = new JMenu("Views");
			jMenu5_.setMnemonic('V');
        
			// View / Block list
			JMenuItem jMenuItem10 = new JMenuItem("Block list");
			jMenuItem10.setActionCommand(""+MENU_BLOCK_LIST);
			jMenuItem10.addActionListener(this);
			jMenuItem10.setMnemonic('B');
			jMenuItem10.setAccelerator(KeyStroke.getKeyStroke('B', ActionEvent.ALT_MASK));
			jMenuItem10.getAccessibleContext().setAccessibleDescription
				("Open a new block list");
			jMenu5_.add(jMenuItem10);
		
			// View / Vertex list
			JMenuItem jMenuItem11 = new JMenuItem("Vertex list");
			jMenuItem11.setActionCommand(""+MENU_VERTEX_LIST);
			jMenuItem11.addActionListener(this);
			jMenuItem11.setMnemonic('V');
			jMenuItem11.setAccelerator(KeyStroke.getKeyStroke('E', ActionEvent.ALT_MASK));
			jMenuItem11.getAccessibleContext().setAccessibleDescription
				("Open a new vertex list");
			jMenu5_.add(jMenuItem11);
		
			// View / Texture list
			JMenuItem jMenuItem12 = new JMenuItem("Texture list");
			jMenuItem12.setActionCommand(""+MENU_TEXTURE_LIST);
			jMenuItem12.addActionListener(this);
			jMenuItem12.setMnemonic('T');
			jMenuItem12.setAccelerator(KeyStroke.getKeyStroke('K', ActionEvent.ALT_MASK));
			jMenuItem12.getAccessibleContext().setAccessibleDescription
				("Open a new texture list");
			jMenu5_.add(jMenuItem12);
		
			// View / Height list
			JMenuItem jMenuItem21 = new JMenuItem("Height list");
			jMenuItem21.setActionCommand(""+MENU_HEIGHT_LIST);
			jMenuItem21.addActionListener(this);
			jMenuItem21.setMnemonic('F');
			jMenuItem21.setAccelerator(KeyStroke.getKeyStroke('G', ActionEvent.ALT_MASK));
			jMenuItem21.getAccessibleContext().setAccessibleDescription
				("Open a new height list");
			jMenu5_.add(jMenuItem21);

			// View / Road list
			JMenuItem jMenuItem17 = new JMenuItem("Road list");
			jMenuItem17.setActionCommand(""+MENU_ROAD_LIST);
			jMenuItem17.addActionListener(this);
			jMenuItem17.setMnemonic('U');
			jMenuItem17.setAccelerator(KeyStroke.getKeyStroke('U', ActionEvent.ALT_MASK));
			jMenuItem17.getAccessibleContext().setAccessibleDescription
				("Open a new road list");
			jMenu5_.add(jMenuItem17);
			
			// View / INST list
			JMenuItem jMenuItem16 = new JMenuItem("INST list");
			jMenuItem16.setActionCommand(""+MENU_INST_LIST);
			jMenuItem16.addActionListener(this);
			jMenuItem16.setMnemonic('I');
			jMenuItem16.setAccelerator(KeyStroke.getKeyStroke('I', ActionEvent.ALT_MASK));
			jMenuItem16.getAccessibleContext().setAccessibleDescription
				("Open a new INST list");
			jMenu5_.add(jMenuItem16);
			
			// View / Terrain view
			JMenuItem jMenuItem13 = new JMenuItem("Terrain view");
			jMenuItem13.setActionCommand(""+MENU_TERRAIN_VIEW);
			jMenuItem13.addActionListener(this);
			jMenuItem13.setMnemonic('N');
			jMenuItem13.setAccelerator(KeyStroke.getKeyStroke('3', ActionEvent.ALT_MASK));
			jMenuItem13.getAccessibleContext().setAccessibleDescription
				("Open a new terrain view");
			jMenu5_.add(jMenuItem13);

			// View / Pathset list
			JMenuItem jMenuItem20 = new JMenuItem("Pathset list");
			jMenuItem20.setActionCommand(""+MENU_PATHSET_LIST);
			jMenuItem20.addActionListener(this);
			jMenuItem20.setMnemonic('P');
			jMenuItem20.setAccelerator(KeyStroke.getKeyStroke('L', ActionEvent.ALT_MASK));
			jMenuItem20.getAccessibleContext().setAccessibleDescription
				("Open a new pathset list");
			jMenu5_.add(jMenuItem20);
		
		jMenu2.add(jMenu5_);
        
		// View / Refresh blocks
		JMenuItem jMenuItem14 = new JMenuItem("Refresh blocks");
		jMenuItem14.setActionCommand(""+MENU_REFRESH_BLOCKS);
		jMenuItem14.addActionListener(this);
		jMenuItem14.setMnemonic('R');
		jMenuItem14.setAccelerator(KeyStroke.getKeyStroke('R', ActionEvent.ALT_MASK));
		jMenuItem14.getAccessibleContext().setAccessibleDescription
			("Redraw all city blocks");
		jMenu2.add(jMenuItem14);
		jMenu2.addSeparator();
		menuBar.add(jMenu2);



		//
		// Tools Menu
		//
		JMenu jMenu4 = new JMenu("Tools");
		jMenu4.setMnemonic('T');

		// Tools / Auto neighbour
		JMenuItem jMenuItem18 = new JMenuItem("Auto neighbours");
		jMenuItem18.setActionCommand(""+MENU_TOOLS_AUTO_NEIGHBOUR);
		jMenuItem18.addActionListener(this);
		jMenuItem18.getAccessibleContext().setAccessibleDescription
			("Automatically sets up all neighbour references of all block perimeters");
		jMenu4.add(jMenuItem18);
		
		// Tools / Auto dimension
		JMenuItem jMenuItem19 = new JMenuItem("Auto dimension");
		jMenuItem19.setActionCommand(""+MENU_TOOLS_AUTO_DIMENSIONS);
		jMenuItem19.addActionListener(this);
		jMenuItem19.getAccessibleContext().setAccessibleDescription
			("Automatically sets the min and max vectors");
		jMenu4.add(jMenuItem19);
		
		// Tools / Random city
		JMenuItem jMenuItem22 = new JMenuItem("Random terrain");
		jMenuItem22.setActionCommand(""+MENU_TOOLS_RANDOM_TERRAIN);
		jMenuItem22.addActionListener(this);
		jMenuItem22.getAccessibleContext().setAccessibleDescription
			("Generate a random city");
		jMenu4.add(jMenuItem22);
		
		menuBar.add(jMenu4);
		
		
		
		
		//
		// Help Menu
		//
		JMenu jMenu3 = new JMenu("Help");
		jMenu3.setMnemonic('H');

		// Help / List attributes
		JMenuItem jMenuItem15 = new JMenuItem("List block attributes...");
		jMenuItem15.setActionCommand(""+MENU_LIST_ATTRIBUTES);
		jMenuItem15.addActionListener(this);
		jMenuItem15.getAccessibleContext().setAccessibleDescription
			("Shows a list of all known attributes");
		jMenu3.add(jMenuItem15);
		
		// Help / About
		JMenuItem jMenuItem9_ = new JMenuItem("About...");
		jMenuItem9_.setActionCommand(""+MENU_ABOUT);
		jMenuItem9_.addActionListener(this);
		jMenuItem9_.setMnemonic('A');
		jMenuItem9_.setAccelerator(KeyStroke.getKeyStroke("F1"));
		jMenuItem9_.getAccessibleContext().setAccessibleDescription
			("Shows info about this program");
		jMenu3.add(jMenuItem9_);
		menuBar.add(jMenu3);
		
		this.setJMenuBar(menuBar);
	}

	//
	// Implementation of ActionListener
	//
	public void actionPerformed(ActionEvent e) {
		// Each menu item's action command is its MENU_ constant as a decimal string. Any new item
		// must therefore set a numeric command, or parseInt throws. A number with no matching case
		// is ignored.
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
				// Views are numbered from how many of that kind Config already holds; with two
				// block lists open, the next is "Blocks.3". Each view opens at the top-left corner
				// at 200 by 400.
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
				Config.addView(view, new Rectangle(0,0,200,400));
				break;
			}
			case MENU_REFRESH_BLOCKS: {
				// Rebuilds the terrain from the current lists without a progress window.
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
				ClassLoader cl = ClassLoader.getSystemClassLoader();
				// The icon is looked up on the class path at icons/about_icon.gif through the
				// system class loader.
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
				// Read-only and scrollable so a long attribute list fits in a 256 by 200 dialog.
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

	public void itemStateChanged(ItemEvent e) {
		System.err.println("MainWindow.itemStateChanged: "+e);
	}

	//
	// Implementation of WindowListener
	//
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	/**
	 * Closing the frame ends the JVM through exit, and no save prompt is shown.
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
		// Starts from an empty PSDLFile. The constructor also calls this, so Config holds valid
		// lists before the menu or any view exists. unknown3 is reset to 0, and the terrain is
		// rebuilt without a progress window.
		PSDLFile psdlFile = new PSDLFile();
		Config.setBlockList(psdlFile.getBlocks());
		Config.setVertexList(psdlFile.getVertices());
		Config.setTextureList(psdlFile.getTextures());
		Config.setHeightList(psdlFile.getHeights());
		Config.setDimensions(psdlFile.getDimensions());
		Config.setRoadList(psdlFile.getRoads());
		Config.unknown3 = 0;
		Config.setTerrainBlocks(
			psdlFile.getVertices(),
			psdlFile.getHeights(),
			psdlFile.getTextures(),
			psdlFile.getBlocks(),
			null);
		Config.getTerrain().clearMarkers();
	}

	//
	// File|Open PSDL file
	//
	protected void openFile() {
		// Both file dialogs are shared by several menu items, so the title is reset before each
		// show.
		this.openFileChooser.setTitle("Open PSDL file");
		openFileChooser.setDirectory(Config.openPath);
		openFileChooser.show();
		String filename = openFileChooser.getFile();
		// getFile returns null when the dialog is cancelled. The chosen directory is remembered in
		// Config.openPath, and the file name is joined straight onto it.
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
	
	/**
	 * A name ending in ".xml" (case-sensitive) is read as PSDL-ML, anything else as PSDL. Either
	 * way, loading runs on its own thread and this method returns before it ends.
	 */
	protected void openFile(File f) {
		try {
			// Checked here so a missing file gets its own message instead of failing inside the
			// loading thread.
			if (!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());
			if (f.getName().endsWith(".xml")) {
				// Cancelling the welding prompt yields null, and a non-number fails to parse. Both
				// end in the generic handler below, and nothing is loaded.
				float weldingRange = Float.parseFloat(
					(String)JOptionPane.showInputDialog(this, "Welding range (metres)",
					"Import psdl-ml", JOptionPane.QUESTION_MESSAGE, null, null, "0.1"));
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
		this.saveFileChooser.setTitle("Save PSDL file");
		saveFileChooser.setDirectory(Config.savePath);
		saveFileChooser.show();
		String filename = saveFileChooser.getFile();
		if (filename == null) return;
		Config.savePath = saveFileChooser.getDirectory();
		// Only the path is picked on the event thread; the actual save runs on its own thread.
		new SavePSDLThread(Config.savePath+filename, this).start();
	}

	//
	// File|Open INST file
	//
	protected void openINSTFile() {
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
			INSTFile instFile = new INSTFile();
			BlockList blockList = Config.getBlockList();
			// INST components from every block are gathered, in list order, into one file. Writing
			// happens on the event thread, and the confirmation shows only after write returns.
			// Only IOException is caught here.
			for (int i=0; i<blockList.size(); i++) {
				instFile.addComponents(blockList.blockAt(i).getINSTList());
			}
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
			
			this.openFileChooser.show();
			String filename = openFileChooser.getFile();
			if (filename == null) return;
			Config.openPath = openFileChooser.getDirectory();
			File f = new File(Config.openPath+filename);
			if (!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());			
			// New vertices are appended to the live vertex list, not to a copy, so vertices from
			// earlier lines stay added even if a later line fails.
			VertexList newVertices = Config.getVertexList();
			
			// The reader is closed however the import ends.
			try (BufferedReader r = new BufferedReader(new FileReader(f))) {
				boolean eof = false;
				float x,y,z;
				while (!eof) {
					String nextLine = r.readLine();
					if (nextLine != null) {
						// Each line must hold at least three comma-separated floats. For example,
						// "1.5,0,-2" gives Vertex3D(1.5, 0, -2), and any further fields are ignored.
						// Spaces around a number are accepted because parseFloat trims them. A blank
						// or short line throws NoSuchElementException, which ends the import through
						// the generic handler.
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
			openFileChooser.setDirectory(Config.openPath);
			openFileChooser.show();
			String filename = openFileChooser.getFile();
			if (filename == null) return;
			Config.openPath = openFileChooser.getDirectory();
			File f = new File(Config.openPath+filename);
			if (!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());
			// The current Config lists are loaded into a PSDLFile so that append merges the file
			// into them. The merged lists then replace Config's lists, and the terrain is rebuilt.
			// unknown3 is left unchanged.
			PSDLFile psdlFile = new PSDLFile();
			psdlFile.setBlocks(Config.getBlockList());
			psdlFile.setVertices(Config.getVertexList());
			psdlFile.setTextures(Config.getTextureList());
			psdlFile.setHeights(Config.getHeightList());
			psdlFile.setDimensions(Config.getDimensions());
			psdlFile.setRoads(Config.getRoadList());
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
		PrintWriter out = new PrintWriter(new FileWriter(filename));
		out.println("#VRML V2.0 utf8");
		out.println("Shape {");
		out.println("\tgeometry IndexedFaceSet {");
		out.println("\t\tsolid FALSE");
		out.println("\t\tcoord Coordinate {");
		out.println("\t\t\tpoint [");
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
			if (p.size() < 3) continue;
			out.print("\t\t\t");
			for (int j=0; j<p.size(); j++) out.print(p.perimeterAt(j).getIndex()+" ");
			out.println("-1,");
		}
		out.println("\t\t]");
		out.println("\t}");
		out.println("}");
		out.close();
		if (out.checkError()) throw new IOException("Could not write "+filename);
	}

	////////////////////////////////////////////////////////
	protected static class OpenPSDLThread extends Thread {
		String filename;
		ProgressWindow monitor;
		MainWindow mainWindow;
		public OpenPSDLThread(String filename, MainWindow mainWindow) {
			this.filename = filename;
			this.mainWindow = mainWindow;
		}
		/**
		 * Loading runs on this thread, so the menu action returns at once. All Config lists are
		 * replaced before the terrain is rebuilt from the same file's lists, and markers are
		 * cleared last.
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
				// Kept in Config so that a later save writes the same value back.
				Config.unknown3 = psdlFile.getUnknown3();
				Config.setTerrainBlocks(
					psdlFile.getVertices(),
					psdlFile.getHeights(),
					psdlFile.getTextures(),
					psdlFile.getBlocks(),
					monitor);
				Config.getTerrain().clearMarkers();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this.mainWindow, "openPSDL: "+e);
			}
			monitor.close();
		}
	}

	////////////////////////////////////////////////////////
	protected static class OpenPSDLMLThread extends Thread {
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
		 * Same steps as OpenPSDLThread, except the PSDLFile comes from the PSDL-ML reader, which
		 * is given the welding range entered in the dialog.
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
		String filename;
		ProgressWindow monitor;
		MainWindow mainWindow;
		
		public SavePSDLThread(String filename, MainWindow mainWindow) {
			this.filename = filename;
			this.mainWindow = mainWindow;
		}
		
		/**
		 * Writes everything to the file name plus "#" (for example "city.psdl#" for "city.psdl")
		 * and only then copies it over the target. An exception during writing therefore leaves an
		 * existing target as it was.
		 */
		public void run() {
			try {
				monitor = new ProgressWindow(
					this.mainWindow, "Saving PSDL file");
				monitor.open();
				
				// Write to a temporary file first
				File temp = new File(filename+"#");
				PSDLFile psdlFile = new PSDLFile();
				psdlFile.setBlocks(Config.getBlockList());
				psdlFile.setVertices(Config.getVertexList());
				psdlFile.setTextures(Config.getTextureList());
				psdlFile.setHeights(Config.getHeightList());
				psdlFile.setDimensions(Config.getDimensions());
				psdlFile.setRoads(Config.getRoadList());
				// unknown3 is taken from Config so that a value read on load is written back
				// unchanged.
				psdlFile.setUnknown3(Config.unknown3);
				psdlFile.write(temp, monitor);
				
				// Move temp file to real file
				this.mainWindow.moveFile(temp, new File(filename));
				
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this.mainWindow, "savePSDL: "+e);
			}
			// The progress window is closed both after success and after the error dialog.
			monitor.close();
		}
	}
	
	////////////////////////////////////////////////////////
	protected static class OpenINSTThread extends Thread {
		String filename;
		ProgressWindow monitor;
		MainWindow mainWindow;
		public OpenINSTThread(String filename, MainWindow mainWindow) {
			this.filename = filename;
			this.mainWindow = mainWindow;
		}
		public void run() {
			try {
				monitor = new ProgressWindow(
					this.mainWindow, "Opening INST file");
				monitor.open();
				// The INSTFile instance is not kept. The terrain then redraws INST data from the
				// current lists and the block list.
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
		OptionDialog optdlg = new OptionDialog(this);
		optdlg.show();
	}

	////////////////////////////////////////////////////////
	// File|Exit
	//
	protected void exit() {
		// Ends the JVM at once with status 0; open windows and running loader threads stop with
		// it.
		System.exit(0);
	}


	////////////////////////////////////////////////////////
	// Tools|Auto neighbour
	//
	protected void autoNeighbour() {
		Thread t = new AutoNeighbourTask(this);
		t.start();
	}
	
	////////////////////////////////////////////////////////
	// Tools|Auto dimension
	//
	protected void autoDimension() {
		// Changes the Dimensions object that Config hands out in place; nothing is passed back to
		// Config.
		Dimensions dim = Config.getDimensions();
		dim.min.x = dim.min.y = dim.min.z = Float.MAX_VALUE;
		// -Float.MAX_VALUE is the lowest float. Float.MIN_VALUE would not work here, because it is
		// the smallest positive float.
		dim.max.x = dim.max.y = dim.max.z = -Float.MAX_VALUE;
		VertexList vl = Config.getVertexList();
		// The first vertex replaces both starting bounds. For example, (1,5,-2) and (3,0,4) give
		// min (1,0,-2) and max (3,5,4). With no vertices, min stays at Float.MAX_VALUE and max at
		// -Float.MAX_VALUE, so min exceeds max.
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
		new RandomCityWizard(this).setVisible(true);
	}
	
	////////////////////////////////////////////////////////
	// Service
	//
	public void moveFile(File src, File dst) {
		try {
			FileInputStream fis = new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(dst);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fos.write(buffer);
			fos.close();
			fis.close();
			src.delete();
		} catch (FileNotFoundException fnfe) {
			JOptionPane.showMessageDialog(this, "MainWindow.moveFile: File not found. ("+fnfe.getMessage()+")");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "MainWindow.moveFile: "+e.getMessage());
		}
	}
	
	////////////////////////////////////////////////////////
	protected static class AutoNeighbourTask extends Thread {
		ProgressWindow monitor;
		MainWindow mainWindow;
		/**
		 * The progress window is opened here, on the thread that creates the task, before run
		 * starts.
		 */
		public AutoNeighbourTask(MainWindow mainWindow) {
			this.mainWindow = mainWindow;
			monitor = new ProgressWindow(
				this.mainWindow, "Computing perimeters");
			monitor.open();
		}
		
		/**
		 * For each block, walks its perimeter, drops any vertex that repeats the one before it,
		 * and records every other block whose perimeter uses the same vertex index. Each vertex is
		 * checked against all perimeters of all other blocks, so the work grows with the square of
		 * the block count.
		 */
		public void run() {
			BlockList blocks = Config.getBlockList();
			monitor.setMinimum(0);
			// Progress runs from 0 to the block count, one step per outer block.
			monitor.setMaximum(blocks.size());
			for (int i=0; i<blocks.size(); i++) {
				monitor.setNote("Block "+i);
				monitor.setProgress(i);
				PerimeterList perimeter = blocks.blockAt(i).getPerimeter();
				int lastVertex = -1;
				// perimeter.size() is read again on every pass because the loop both inserts and
				// removes entries.
				for (int j=0; j<perimeter.size(); j++) {
					// The first shared block is set on the vertex itself,
					// further ones get an extra perimeter vertex
					int addCount = 1;
					PerimeterVertex pv = perimeter.perimeterAt(j);
					// lastVertex starts at -1 for each block, so the first vertex is never
					// dropped. Only back-to-back repeats are removed, and a last vertex equal to
					// the first is kept. After a removal, j is stepped back so the entry that
					// moved into slot j is still visited.
					if (pv.getIndex() != lastVertex) {
						lastVertex = pv.getIndex();
						for (int k=0; k<blocks.size(); k++) {
							if (i != k) {
								PerimeterList perimeterB = blocks.blockAt(k).getPerimeter();
								int lastVertexB = -1;
								for (int l=0; l<perimeterB.size(); l++) {
									PerimeterVertex pvB = perimeterB.perimeterAt(l);
									// Back-to-back repeats in the other block count once, so a
									// block is recorded once per run of the shared index.
									if (pvB.getIndex() != lastVertexB) {
										lastVertexB = pvB.getIndex();
										if (pvB.getIndex() == lastVertex) {
											// The first matching block goes onto the existing
											// vertex. Each later match gets a new vertex with the
											// same index, inserted at j. The post-increment moves
											// j back onto pv, which is now at j+1, so the outer
											// loop's own increment steps past it. For example, a
											// vertex shared with blocks 4 and 7 ends up as [(v,7),
											// (v,4)].
											if (addCount == 0) {
												// The index and block number are narrowed to char,
												// so only values from 0 to 65535 keep their value.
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
			monitor.close();
		}
	}
}
