/*
 * Runs the random city generator into Config and checks the blocks it makes, including that each
 * can be turned into a terrain object. It then saves and opens the city through MainWindow's job
 * threads and compares the lists before and after.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tools/Random terrain: the generated city fills Config, draws, and saves and opens again.
 */
public class RandomCityWizardTest {
	static MainWindow mw;

	@BeforeClass
	public static void start() {
		Config.mainWindow = mw = new MainWindow();
	}

	@Test(timeout = 60000)
	public void generateDrawSaveOpen() throws Exception {
		new RandomCityWizard(mw).generate(3, 2, 20, 5, 30);
		BlockList blocks = Config.getBlockList();
		// 6 blocks, 2 streets in each row and 1 between the rows
		assertEquals(6 + 4 + 1, blocks.size());
		int streets = 0;
		for (int i = 0; i < blocks.size(); i++) {
			BlockAttributeList a = blocks.blockAt(i).getAttributes();
			assertEquals(0x50, a.attributeAt(0).getID());
			if (a.attributeAt(a.size() - 1).getID() == 0x82) streets++;
			assertNotNull(Config.getTerrain().createBlockObject(blocks.blockAt(i)));
		}
		assertEquals(5, streets);
		assertEquals(0, Config.unknown3);
		assertEquals(70, Config.getDimensions().max.x, 0);
		assertEquals(45, Config.getDimensions().max.z, 0);

		File f = File.createTempFile("city", ".psdl");
		new MainWindow.SavePSDLThread(f.getPath(), mw).run();
		// These lists are kept before opening, since the open job puts new lists in Config;
		// toString compares their contents.
		VertexList vertices = Config.getVertexList();
		HeightList heights = Config.getHeightList();
		new MainWindow.OpenPSDLThread(f.getPath(), mw).run();
		assertNotSame(blocks, Config.getBlockList());
		assertEquals(vertices.toString(), Config.getVertexList().toString());
		assertEquals(heights.toString(), Config.getHeightList().toString());
		for (int i = 0; i < blocks.size(); i++) {
			assertEquals(blocks.blockAt(i).getAttributes().toString(),
				Config.getBlockList().blockAt(i).getAttributes().toString());
		}
	}
}
