/*
 * Generates random cities, then clicks File menu items with a stubbed save dialog: the PSDL-ML
 * export must reopen and save to the same bytes, and the VRML export must hold the expected
 * corners and one face.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File/Export PSDL-ML and File/Export VRML, through their menu items, with a
 * file dialog that answers at once.
 */
public class ExportTest {
	static MainWindow mw;

	@BeforeClass
	public static void start() {
		Config.mainWindow = mw = new MainWindow();
	}

	// Clicks the File menu's item with the command, the save dialog choosing f
	static void click(int command, final File f) {
		// show does nothing, so nothing blocks, and the getters answer with f as the chosen file.
		mw.saveFileChooser = new FileDialog(mw) {
			public void show() {}
			public String getFile() { return f.getName(); }
			public String getDirectory() { return f.getParent() + File.separator; }
		};
		JMenu file = mw.getJMenuBar().getMenu(0);
		for (int i = 0; i < file.getItemCount(); i++) {
			JMenuItem item = file.getItem(i);
			// getItem gives null for separators, hence the check.
			if (item != null && item.getActionCommand().equals("" + command)) {
				item.doClick();
				return;
			}
		}
		fail("no menu item " + command);
	}

	@Test(timeout = 60000)
	public void exportPSDLML() throws Exception {
		new RandomCityWizard(mw).generate(2, 2, 10, 4, 20);
		Config.unknown3 = 5;
		File psdl = File.createTempFile("city", ".psdl");
		// run on this thread saves before the next line reads the bytes.
		new MainWindow.SavePSDLThread(psdl.getPath(), mw).run();
		byte[] saved = Files.readAllBytes(psdl.toPath());
		File f = File.createTempFile("city", ".xml");
		click(MainWindow.MENU_EXPORT_PSDLML, f);
		// opened again and saved, it is the same city
		mw.newPSDL();
		new MainWindow.OpenPSDLMLThread(f.getPath(), 0, mw).run();
		new MainWindow.SavePSDLThread(psdl.getPath(), mw).run();
		assertArrayEquals(saved, Files.readAllBytes(psdl.toPath()));
	}

	@Test(timeout = 60000)
	public void exportVRML() throws Exception {
		new RandomCityWizard(mw).generate(1, 1, 10, 4, 20);
		Block shortBlock = new Block();
		shortBlock.getPerimeter().add(new PerimeterVertex((char)0, (char)0));
		shortBlock.getPerimeter().add(new PerimeterVertex((char)1, (char)0));
		// A two-point block is appended; the patterns below expect only the generated block's four
		// corners and one face, so it must be left out.
		Config.getBlockList().add(shortBlock);
		File f = File.createTempFile("city", ".wrl");
		click(MainWindow.MENU_EXPORT_VRML, f);
		String s = new String(Files.readAllBytes(f.toPath()));
		assertTrue(s.startsWith("#VRML V2.0 utf8"));
		assertTrue(s.contains("IndexedFaceSet"));
		// the four corners, then one face
		assertTrue(s.matches("(?s).*point \\[\\s*0.0 0.0 0.0,\\s*0.0 0.0 10.0,\\s*10.0 0.0 10.0,\\s*10.0 0.0 0.0,\\s*\\].*"));
		assertTrue(s.matches("(?s).*coordIndex \\[\\s*0 1 2 3 -1,\\s*\\].*"));
	}
}
