/*
 * Drives MainWindow commands and Config setters on one shared window, checking that new lists
 * reach open views, the terrain subscribes to vertex selection once, a refresh rebuilds the
 * terrain, the progress monitor shows only while loading, and applied options survive a simulated
 * restart. Each test leaves an empty city or restores paths and modes afterwards.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Config's rules, File/Options, View/Refresh blocks and the progress window.
 */
public class ConfigTest {
	static MainWindow mw;

	@BeforeClass
	public static void start() {
		mw = Config.mainWindow = new MainWindow();
	}

	/**
	 * Menu commands are dispatched by their number, passed as the action command string.
	 */
	static void run(int command) {
		mw.actionPerformed(new ActionEvent(mw, 0, "" + command));
	}

	static Object last(Vector views) {
		return views.lastElement();
	}

	@Test(timeout = 60000)
	public void newListGoesToOpenViews() {
		run(MainWindow.MENU_BLOCK_LIST);
		run(MainWindow.MENU_INST_LIST);
		run(MainWindow.MENU_VERTEX_LIST);
		BlockList blocks = new BlockList();
		VertexList vertices = new VertexList();
		Config.setBlockList(blocks);
		Config.setVertexList(vertices);
		assertSame(blocks, ((ListView)last(Config.blockListViews)).getList());
		assertSame(blocks, ((ListView)last(Config.instBlockListViews)).getList());
		assertSame(vertices, ((ListView)last(Config.vertexListViews)).getList());
		mw.newPSDL();
	}

	@Test(timeout = 60000)
	public void terrainListensToVertexList() {
		VertexList v = new VertexList();
		v.add(new Vertex3D(1, 2, 3));
		Config.setTerrainBlocks(v, new HeightList(), new TextureList(), new BlockList(), null);
		// Setting the same vertex list twice must still leave only one listener.
		Config.setTerrainBlocks(v, new HeightList(), new TextureList(), new BlockList(), null);
		assertEquals(1, v.vertexSelectionListeners.size());
		Terrain terrain = Config.getTerrain();
		// Clearing first shows that the markers come from this selection.
		terrain.clearMarkers();
		v.verticesSelected(v.toArray());
		assertNotNull(terrain.markers);
		mw.newPSDL();
	}

	@Test(timeout = 60000)
	public void refreshBlocksRebuildsTerrain() {
		mw.newPSDL();
		assertEquals(0, Config.getTerrain().psdl.numChildren());
		VertexList v = new VertexList();
		Block b = new Block();
		for (int i = 0; i < 3; i++) {
			v.add(new Vertex3D(i, 0, i * i));
			// Three perimeter points on vertices 0 to 2 make one block, which the refresh turns
			// into one terrain child.
			b.getPerimeter().add(new PerimeterVertex((char)i, (char)0));
		}
		BlockList blocks = new BlockList();
		blocks.add(b);
		Config.setVertexList(v);
		Config.setBlockList(blocks);
		run(MainWindow.MENU_REFRESH_BLOCKS);
		assertEquals(1, Config.getTerrain().psdl.numChildren());
		mw.newPSDL();
	}

	@Test(timeout = 60000)
	public void progressWindowShowsWhileLoading() throws Exception {
		File f = File.createTempFile("city", ".psdl");
		// A just-written file is enough for the loader to run.
		new PSDLFile().write(f, null);
		final MainWindow.OpenPSDLThread t = new MainWindow.OpenPSDLThread(f.getPath(), mw);
		final boolean[] showing = { false };
		// A block view is handed the new list while the file loads
		ListView hook = new BlockListView("hook") {
			public void setList(Vector l) {
				// Recording here instead of asserting lets the result be checked after run
				// returns.
				showing[0] = t.monitor.isShowing();
			}
		};
		Config.blockListViews.add(hook);
		try {
			// run is called directly, so loading happens on this thread and has finished by the
			// next line.
			t.run();
		} finally {
			// Removing the hook keeps later list changes from reaching it.
			Config.blockListViews.remove(hook);
		}
		assertTrue(showing[0]);
		assertFalse(t.monitor.isShowing());
	}

	@Test(timeout = 60000)
	public void optionIsBackAfterRestart() {
		Terrain terrain = Config.getTerrain();
		// Copies of both paths are kept for the restore in finally.
		Vector tex = new Vector(Config.texturePath), geo = new Vector(Config.geometryPath);
		OptionDialog d = new OptionDialog(mw);
		// File.pathSeparator splits the text into the two entries /t1 and /t2.
		d.texturePath.setText("/t1" + File.pathSeparator + "/t2");
		d.geometryPath.setText("/g");
		d.drawing.setSelectedIndex(Terrain.DRAWING_LINE);
		d.colouring.setSelectedIndex(Terrain.COLOURING_TEXTURE_MAP);
		d.lighting.setSelectedIndex(Terrain.LIGHTING_LIT);
		d.showBlockIndices.setSelected(true);
		d.apply();
		d.dispose();
		assertEquals(Arrays.asList("/t1", "/t2"), Config.texturePath);
		assertEquals(Terrain.COLOURING_TEXTURE_MAP, terrain.getColouringMode());
		// Applying also writes the options file under the user's home folder.
		File file = new File(System.getProperty("user.home"), "psdl-options.xml");
		assertTrue(file.exists());
		// A restart: fresh paths and terrain, then the options are loaded
		Config.texturePath.clear();
		Config.geometryPath.clear();
		// With terrain nulled, getTerrain builds a fresh one, which assertNotSame confirms.
		Config.terrain = null;
		try {
			Config.loadOptions();
			Terrain t = Config.getTerrain();
			assertNotSame(terrain, t);
			assertEquals(Arrays.asList("/t1", "/t2"), Config.texturePath);
			assertEquals(Arrays.asList("/g"), Config.geometryPath);
			assertEquals(Terrain.DRAWING_LINE, t.getDrawingMode());
			assertEquals(Terrain.COLOURING_TEXTURE_MAP, t.getColouringMode());
			assertEquals(Terrain.LIGHTING_LIT, t.getLightingMode());
			assertTrue(t.getShowBlockIndices());
		} finally {
			// Leave the defaults for other tests
			Config.terrain = terrain;
			terrain.setDrawingMode(Terrain.DRAWING_FILL);
			terrain.setColouringMode(Terrain.COLOURING_RANDOM);
			terrain.setLightingMode(Terrain.LIGHTING_UNLIT);
			terrain.setShowBlockIndices(false);
			Config.texturePath.clear();
			Config.texturePath.addAll(tex);
			Config.geometryPath.clear();
			Config.geometryPath.addAll(geo);
			file.delete();
		}
	}
}
