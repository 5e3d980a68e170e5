import static org.junit.Assert.*;

import java.awt.event.ActionEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * View/Views/Terrain view: two 3D views on a small city at once.
 */
public class TerrainViewTest {
	static MainWindow mw;

	@BeforeClass
	public static void start() {
		Config.mainWindow = mw = new MainWindow();
	}

	@Test(timeout = 60000)
	public void twoViewsRenderTheCity() throws Exception {
		new RandomCityWizard(mw).generate(2, 2, 10, 4, 20);
		// Config is shared across tests, so earlier views may exist. The count is taken relative
		// to n.
		int n = Config.terrainViews.size();
		mw.actionPerformed(new ActionEvent(mw, 0, "" + MainWindow.MENU_TERRAIN_VIEW));
		mw.actionPerformed(new ActionEvent(mw, 0, "" + MainWindow.MENU_TERRAIN_VIEW));
		assertEquals(n + 2, Config.terrainViews.size());
		for (int i = n; i < n + 2; i++) {
			TerrainView view = (TerrainView)Config.terrainViews.get(i);
			assertTrue(view.isShowing());
			assertTrue(view.camera.isLive());
			assertSame(Config.getTerrain().view, view.camera.getParent());
			// the renderer has drawn a frame on the view's canvas
			while (view.camera.view.getFrameNumber() < 1) Thread.sleep(50);
		}
	}
}
