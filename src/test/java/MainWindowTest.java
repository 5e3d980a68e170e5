/*
 * Starts the program through main and drives the shared window by menu commands: menus and an
 * empty city on start, vertex import from text, exit, auto neighbours, auto dimensions and the two
 * help dialogs. Helpers stub the open dialog, catch a modal dialog by polling, and search
 * component trees.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.security.Permission;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window's own jobs: start, import vertices, exit, the tools and the help dialogs.
 */
public class MainWindowTest {
	static MainWindow mw;
	
	@BeforeClass
	public static void start() throws Exception {
		MainWindow.main(new String[0]);
		// main leaves the window it creates in Config.mainWindow.
		mw = Config.mainWindow;
	}
	
	static void run(int command) {
		mw.actionPerformed(new ActionEvent(mw, 0, "" + command));
	}
	
	// A file dialog that answers with the given file without showing itself
	static FileDialog chooser(File f) {
		FileDialog d = new FileDialog(mw) {
			public void show() {}
		};
		// setDirectory and setFile preset the answer, which the stubbed show leaves in place.
		d.setDirectory(f.getParent() + File.separator);
		d.setFile(f.getName());
		return d;
	}
	
	static Block block(int... vertices) {
		Block b = new Block();
		for (int i = 0; i < vertices.length; i++) {
			b.getPerimeter().add(new PerimeterVertex((char)vertices[i], (char)0));
		}
		return b;
	}
	
	// Runs a menu command that ends in a modal dialog, and returns the dialog, closed again
	static JDialog dialogOf(final int command) throws Exception {
		// The command runs later on the event thread because a modal dialog would block this
		// thread until closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainWindowTest.run(command);
			}
		});
		// Polls every 100 ms, for about ten seconds at most, and closes the first showing JDialog
		// found.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					w.dispose();
					return (JDialog)w;
				}
			}
		}
		fail("no dialog");
		return null;
	}
	
	// The first component of the type below c that has an icon, when icon is set
	static Component find(Container c, Class type, boolean icon) {
		for (Component child : c.getComponents()) {
			// The search is depth-first; with icon set the match is cast to JLabel, so that flag
			// only suits JLabel searches.
			if (type.isInstance(child) && (!icon || ((JLabel)child).getIcon() != null)) return child;
			if (child instanceof Container) {
				Component found = find((Container)child, type, icon);
				if (found != null) return found;
			}
		}
		return null;
	}
	
	@Test(timeout = 60000)
	public void startShowsMenusAndAnEmptyCity() {
		assertTrue(mw.isShowing());
		String menus = "";
		for (int i = 0; i < mw.getJMenuBar().getMenuCount(); i++) {
			menus += mw.getJMenuBar().getMenu(i).getText() + " ";
		}
		assertEquals("File View Tools Help ", menus);
		mw.newPSDL();
		assertEquals(0, Config.getBlockList().size());
		assertEquals(0, Config.getVertexList().size());
	}
	
	@Test(timeout = 60000)
	public void importVerticesAppendsEachLine() throws Exception {
		mw.newPSDL();
		// The vertex added first must stay at index 0, as import appends.
		Config.getVertexList().add(new Vertex3D(9, 9, 9));
		File f = File.createTempFile("vertices", ".txt");
		FileWriter w = new FileWriter(f);
		// Spaces around numbers are allowed, and a fourth number on a line is ignored, as the
		// asserts show.
		w.write("1.5,0,-2\n 3, 4 ,5,7\n");
		w.close();
		mw.openFileChooser = chooser(f);
		run(MainWindow.MENU_IMPORT_VERTICES);
		VertexList vl = Config.getVertexList();
		assertEquals(3, vl.size());
		assertEquals("1.5, 0.0, -2.0", vl.vertexAt(1).toString());
		assertEquals("3.0, 4.0, 5.0", vl.vertexAt(2).toString());
	}
	
	@Test(timeout = 60000)
	public void exitEndsTheProgram() {
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				// Turning System.exit into an exception lets the test see status 0 without the JVM
				// ending.
				throw new SecurityException("exit " + status);
			}
			// Every other permission check passes, so only exit is stopped.
			public void checkPermission(Permission p) {}
		});
		try {
			run(MainWindow.MENU_EXIT);
			fail("did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the manager restores normal exits for later tests.
			System.setSecurityManager(null);
		}
	}
	
	@Test(timeout = 60000)
	public void autoNeighboursLinksSharedPointsAndDropsRepeats() {
		mw.newPSDL();
		BlockList blocks = Config.getBlockList();
		blocks.add(block(0, 1, 1, 2));
		blocks.add(block(1, 3, 2));
		blocks.add(block(1, 4, 5));
		new MainWindow.AutoNeighbourTask(mw).run();
		PerimeterList p = blocks.blockAt(0).getPerimeter();
		// the repeated 1 is dropped; 1 is shared with blocks 1 and 2, 2 with block 1
		assertEquals(4, p.size());
		// Block 0's 0,1,1,2 loses the repeat to 0,1,2, then point 1 is listed once per neighbour,
		// block 2 and then block 1, giving four entries.
		assertEquals(1, p.perimeterAt(1).getIndex());
		assertEquals(2, p.perimeterAt(1).getConnectingBlock());
		assertEquals(1, p.perimeterAt(2).getIndex());
		assertEquals(1, p.perimeterAt(2).getConnectingBlock());
		assertEquals(1, p.perimeterAt(3).getConnectingBlock());
		// Block 2's 1,4,5 likewise gains a second entry for point 1, the first linking block 1.
		assertEquals(4, blocks.blockAt(2).getPerimeter().size());
		assertEquals(1, blocks.blockAt(2).getPerimeter().perimeterAt(0).getConnectingBlock());
	}
	
	@Test(timeout = 60000)
	public void autoDimensionTakesTheVerticesBounds() {
		mw.newPSDL();
		Config.getVertexList().add(new Vertex3D(1, 5, -2));
		Config.getVertexList().add(new Vertex3D(3, 0, 4));
		run(MainWindow.MENU_TOOLS_AUTO_DIMENSIONS);
		Dimensions d = Config.getDimensions();
		// Each axis takes its own minimum and maximum: x 1 and 3, y 0 and 5, z -2 and 4.
		assertEquals("1.0, 0.0, -2.0", d.min.toString());
		assertEquals("3.0, 5.0, 4.0", d.max.toString());
	}
	
	@Test(timeout = 60000)
	public void listAttributesNamesEveryType() throws Exception {
		JDialog d = dialogOf(MainWindow.MENU_LIST_ATTRIBUTES);
		String text = ((JTextArea)find(d.getContentPane(), JTextArea.class, false)).getText();
		assertEquals(BlockAttribute.getAttributeNames(), text);
		assertEquals(13, text.trim().split("\n").length);
		assertTrue(text.contains("Roof triangle fan"));
	}
	
	@Test(timeout = 60000)
	public void aboutShowsItsIcon() throws Exception {
		JDialog d = dialogOf(MainWindow.MENU_ABOUT);
		assertEquals("About PSDL Viewer", d.getTitle());
		assertNotNull(find(d.getContentPane(), JLabel.class, true));
	}
}
