/*
 * Drives MainWindow's city file jobs (new, open, save, append, PSDL-ML and INST) against the
 * static state in Config, and checks what each job leaves there. The city helper fills Config with
 * a small known city, save writes it through the save job, and drawn counts the children of the
 * terrain's psdl group. Each job thread is run by calling run directly, so it finishes on the
 * test's own thread before the assertions look at Config.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The city file menu items through MainWindow's own methods and threads, and the PSDL
 * file rules.
 */
public class PSDLJobsTest {
	/**
	 * A single window is created once before all tests, and tests that need a city build it anew
	 * with city or by opening a file.
	 */
	static MainWindow mw;

	@BeforeClass
	public static void start() {
		Config.mainWindow = mw = new MainWindow();
	}

	// Three blocks whose every attribute draws
	static final int[][][] ATTRIBUTES = {
		{{0x50, 0}, {0x5e, 0, 1, 1, 1, 0, 6}, {0x1c, 1, 2, 3, 9}, {0x60, 3, 0, 0, 6, 7}, {0x80, 2, 0, 1, 2, 3, 6, 7, 8, 9}},
		{{0x50, 1}, {0x42, 1, 2, 0x80, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, {0x33, 1, 2, 8}, {0x4b, 0, 0}, {0x9c, 1, 1, 4, 10}},
		{{0x50, 0xffff}, {0xb3, 3, 4, 10}}
	};

	// Puts a city into Config: 12 vertices from x = dx, 2 heights, 3 textures, 3 blocks, a road
	static void city(float dx) throws IOException {
		VertexList v = new VertexList();
		// Two rows of six: x runs from dx to dx + 5, and z is 0 for i below 6 and 5 after that, so
		// i = 7 gives (dx + 1, 0, 5).
		for (int i = 0; i < 12; i++) v.add(new Vertex3D(dx + i % 6, 0, i / 6 * 5));
		HeightList h = new HeightList();
		h.add(new Height(5));
		h.add(new Height(10));
		TextureList t = new TextureList();
		for (int i = 0; i < 3; i++) t.add(new TextureMap("tex" + i, Config.texturePath));
		BlockList b = new BlockList();
		for (int i = 0; i < 3; i++) {
			Block k = new Block();
			// Perimeter vertices are i, i + 6 and i + 7 (for j = 2 the sum is 12 minus 5), so
			// block 0 uses 0, 6, 7 and block 2 uses 2, 8, 9. Each block connects to the next one,
			// and block 2 connects back to 0.
			for (int j = 0; j < 3; j++) k.getPerimeter().add(new PerimeterVertex((char)(i + j * 6 - j / 2 * 5), (char)((i + 1) % 3)));
			for (int j = 0; j < ATTRIBUTES[i].length; j++) k.getAttributes().add(BlockAttribute.read(BlockAttributeTest.words(ATTRIBUTES[i][j]), 0));
			b.add(k);
		}
		RoadList r = new RoadList();
		r.add(new Road(1, new int[] {0, 1}));
		Dimensions d = new Dimensions();
		d.min = new Vertex3D(dx, 0, 0);
		d.max = new Vertex3D(dx + 5, 0, 5);
		Config.setVertexList(v);
		Config.setHeightList(h);
		Config.setTextureList(t);
		Config.setBlockList(b);
		Config.setRoadList(r);
		Config.setDimensions(d);
		Config.unknown3 = 7;
		Config.setTerrainBlocks(v, h, t, b, null);
	}

	static File temp(String suffix) throws IOException {
		File f = File.createTempFile("city", suffix);
		f.deleteOnExit();
		return f;
	}

	static byte[] save() throws IOException {
		File f = temp(".psdl");
		// Calling run instead of start makes the save finish before the file is read back.
		new MainWindow.SavePSDLThread(f.getPath(), mw).run();
		return Files.readAllBytes(f.toPath());
	}

	static int drawn() {
		return Config.getTerrain().psdl.numChildren();
	}

	@Test(timeout = 60000)
	public void newCity() throws IOException {
		city(0);
		// newPSDL must bring the list sizes, unknown3 (set to 7 by city) and the drawn blocks back
		// to zero.
		mw.newPSDL();
		assertEquals(0, Config.getVertexList().size() + Config.getHeightList().size() + Config.getTextureList().size()
			+ Config.getBlockList().size() + Config.getRoadList().size() + Config.unknown3 + drawn());
		assertEquals(0, Config.getDimensions().max.x, 0);
	}

	@Test(timeout = 60000)
	public void open() throws IOException {
		// A city file as FORMATS.md lays it out: 3 vertices, 1 height, 1 texture, 1 block, 1 road
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Magic PSD0, the value 2, then 3 vertices as nine floats: (0,0,0), (1,0,0) and (1,0,1).
		o.write("PSD0".getBytes());
		ULong.writeULong(o, 2);
		ULong.writeULong(o, 3);
		for (int i = 0; i < 9; i++) CFloat.writeCFloat(o, i == 3 || i == 6 || i == 8 ? 1 : 0);
		// One height of 2.5, then one texture whose name is a length byte of 4 (the count includes
		// the terminating zero), then the three letters and the zero.
		ULong.writeULong(o, 1);
		CFloat.writeCFloat(o, 2.5f);
		ULong.writeULong(o, 1);
		o.write(new byte[] {4, 'a', 'b', 'c', 0});
		// The first three numbers are written as 32-bit and the rest as 16-bit: perimeter pairs
		// (0,0), (1,0) and (2,0), then six attribute words, 0x50 0 and 0xb3 0 1 2.
		int[] block = {1, 3, 6, 0, 0, 1, 0, 2, 0, 0x50, 0, 0xb3, 0, 1, 2};
		for (int i = 0; i < block.length; i++) {
			if (i < 3) ULong.writeULong(o, block[i]);
			else UShort.writeUShort(o, block[i]);
		}
		o.write(9);
		for (int i = 0; i < 6; i++) CFloat.writeCFloat(o, i > 2 ? 1 : 0);
		ULong.writeULong(o, 1);
		// Read as 16-bit values these bytes are 3, 2, 0, 2; the assertions expect flags 3 and a
		// second block of 2.
		o.write(new byte[] {3, 0, 2, 0, 0, 0, 2, 0});
		File f = temp(".psdl");
		Files.write(f.toPath(), o.toByteArray());
		new MainWindow.OpenPSDLThread(f.getPath(), mw).run();
		assertEquals(3, Config.getVertexList().size());
		assertEquals(1, Config.getVertexList().vertexAt(2).z, 0);
		assertEquals(2.5f, Config.getHeightList().heightAt(0).getHeight(), 0);
		assertEquals("abc", Config.getTextureList().textureAt(0).getName());
		assertEquals(2, Config.getBlockList().blockAt(0).getPerimeter().perimeterAt(2).getIndex());
		assertTrue(Config.getBlockList().blockAt(0).getAttributes().attributeAt(1) instanceof Attribute00b0);
		assertEquals(9, Config.unknown3);
		assertEquals(1, Config.getDimensions().max.z, 0);
		assertEquals(3, Config.getRoadList().roadAt(0).getFlags());
		assertEquals(2, Config.getRoadList().roadAt(0).getBlocks()[1]);
		assertEquals(1, drawn());
		// Saved again: the same bytes
		assertArrayEquals(o.toByteArray(), save());
	}

	@Test(timeout = 60000)
	public void notAPSDLFile() throws IOException {
		File f = temp(".psdl");
		Files.write(f.toPath(), "PSDX\2\0\0\0".getBytes());
		try {
			new PSDLFile(f.getPath(), Config.texturePath, null);
			fail();
		} catch (IOException e) {
			assertEquals("Not a PSDL file.", e.getMessage());
		}
	}

	@Test(timeout = 60000)
	public void saveAndOpenAgain() throws IOException {
		city(0);
		byte[] saved = save();
		File f = temp(".psdl");
		Files.write(f.toPath(), saved);
		// newPSDL clears Config first, so every count checked after opening comes from the saved
		// file alone.
		mw.newPSDL();
		new MainWindow.OpenPSDLThread(f.getPath(), mw).run();
		assertEquals(12, Config.getVertexList().size());
		assertEquals(7, Config.unknown3);
		assertEquals(3, drawn());
		assertEquals(((Attribute00c0)Config.getBlockList().blockAt(1).getAttributes().attributeAt(1)).nSections(), 2);
		// A second save of what was opened must give the same bytes as the first.
		assertArrayEquals(saved, save());
	}

	@Test(timeout = 60000)
	public void openPSDLMLWelds() throws IOException {
		// Vertices 0 and 1, 3 and 4 lie within 0.1 of each other
		String xml = "<PSDL-ML><VERTEX X='0' Y='0' Z='0'/><VERTEX X='0.05' Y='0' Z='0'/><VERTEX X='1' Y='0' Z='0'/>"
			+ "<VERTEX X='1' Y='0' Z='1'/><VERTEX X='1.02' Y='0' Z='1.02'/><HEIGHT VALUE='3'/><TEXTURE NAME='t'/>"
			+ "<BLOCK><PERIMETER VERTEX='1' BLOCK='0'/><PERIMETER VERTEX='2' BLOCK='0'/><PERIMETER VERTEX='4' BLOCK='0'/>"
			+ "<ATTRIBUTE>50 0</ATTRIBUTE><ATTRIBUTE>b3 1 2 4</ATTRIBUTE></BLOCK><UNKNOWN3 VALUE='4'/>"
			+ "<DIMENSIONS MINX='0' MINY='0' MINZ='0' MAXX='1' MAXY='0' MAXZ='1'/><ROAD FLAGS='2' BLOCKS='0'/></PSDL-ML>";
		File f = temp(".xml");
		Files.write(f.toPath(), xml.getBytes());
		// With a weld distance of 0.1, vertex 1 (0.05 from vertex 0) merges into vertex 0, and
		// vertex 4 (about 0.028 from vertex 3) merges into vertex 3, leaving 3 vertices.
		// References follow the merge, so attribute refs 1, 2, 4 become 0, 1, 2 and perimeter
		// vertex 4 becomes 2.
		new MainWindow.OpenPSDLMLThread(f.getPath(), 0.1f, mw).run();
		VertexList v = Config.getVertexList();
		assertEquals(3, v.size());
		assertEquals(0, v.vertexAt(0).x, 0);
		assertEquals(1, v.vertexAt(2).z, 0);
		Block b = Config.getBlockList().blockAt(0);
		assertEquals("[0, 1, 2]", ((Attribute00b0)b.getAttributes().attributeAt(1)).getVertexRefs().toString());
		assertEquals(2, b.getPerimeter().perimeterAt(2).getIndex());
		assertEquals(3, Config.getHeightList().heightAt(0).getHeight(), 0);
		assertEquals(4, Config.unknown3);
		assertEquals(2, Config.getRoadList().roadAt(0).getFlags());
		assertEquals(1, drawn());
	}

	// A PKG3 model "box": one triangle in level H, one untextured paint job
	static void box(File dir) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write("PKG3FILE".getBytes());
		// Strings here are a length byte that counts the trailing zero, then the characters: 2 for
		// "H" and 8 for "shaders".
		o.write(new byte[] {2, 'H', 0});
		long[] model = {0, 1, 0, 0, 0, 0, 1, 0, 3, 3};
		for (int i = 0; i < model.length; i++) ULong.writeULong(o, model[i]);
		for (int i = 0; i < 24; i++) CFloat.writeCFloat(o, i == 8 || i == 16 ? 1 : 0);
		ULong.writeULong(o, 3);
		for (int i = 0; i < 3; i++) UShort.writeUShort(o, i);
		o.write("FILE".getBytes());
		o.write(new byte[] {8, 's', 'h', 'a', 'd', 'e', 'r', 's', 0});
		long[] shaders = {0, 0x81, 1};
		for (int i = 0; i < shaders.length; i++) ULong.writeULong(o, shaders[i]);
		o.write(new byte[17]);
		Files.write(new File(dir, "box.pkg").toPath(), o.toByteArray());
	}

	@Test(timeout = 60000)
	public void openINST() throws IOException {
		city(0);
		File dir = Files.createTempDirectory("geometry").toFile();
		box(dir);
		// The directory is added so the job finds box.pkg, and it is removed after the job so
		// later tests do not find it.
		Config.geometryPath.add(dir.getPath());
		// Block 0 a simple component, block 1 a coordinate system one, no section for block 2
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ULong.writeULong(o, 1);
		// Block 0 gets one component: 16-bit type 0x80, the name "box", then five floats where the
		// first and third are 1; its origo x comes out as 1.
		o.write(new byte[] {(byte)0x80, 0, 4, 'b', 'o', 'x', 0});
		for (int i = 0; i < 5; i++) CFloat.writeCFloat(o, i == 0 || i == 2 ? 1 : 0);
		ULong.writeULong(o, 1);
		// Block 1 gets one component of type 0 named "box", with twelve floats that are 1 at every
		// fourth place from 0 and 2 elsewhere; its origo z comes out as 2.
		o.write(new byte[] {0, 0, 4, 'b', 'o', 'x', 0});
		for (int i = 0; i < 12; i++) CFloat.writeCFloat(o, i % 4 == 0 ? 1 : 2);
		File f = temp(".inst");
		Files.write(f.toPath(), o.toByteArray());
		// Block 2 has no section in the file, so this component must be gone after the job, as the
		// size 0 check shows.
		Config.getBlockList().blockAt(2).getINSTList().add(new INSTSimpleComponent(0x80, "gone", 1, 0, new Vertex3D(0, 0, 0)));
		new MainWindow.OpenINSTThread(f.getPath(), mw).run();
		Config.geometryPath.remove(dir.getPath());
		BlockList b = Config.getBlockList();
		assertEquals(1, ((INSTSimpleComponent)b.blockAt(0).getINSTList().componentAt(0)).getOrigo().x, 0);
		INSTCoordinateSystemComponent c = (INSTCoordinateSystemComponent)b.blockAt(1).getINSTList().componentAt(0);
		assertEquals("box", c.getPKGName());
		assertEquals(2, c.getOrigo().z, 0);
		assertEquals(0, b.blockAt(2).getINSTList().size());
		// Each block's models are placed
		assertEquals(1, ((javax.media.j3d.Group)Config.getTerrain().inst.getChild(0)).numChildren());
		assertEquals(1, ((javax.media.j3d.Group)Config.getTerrain().inst.getChild(1)).numChildren());
	}

	@Test(timeout = 60000)
	public void saveINST() throws IOException {
		city(0);
		BlockList b = Config.getBlockList();
		b.blockAt(0).getINSTList().add(new INSTSimpleComponent(0x81, "car", 2, 0.5f, new Vertex3D(1, 2, 3)));
		b.blockAt(2).getINSTList().add(new INSTCoordinateSystemComponent(3, "", new Vertex3D(1, 0, 0),
			new Vertex3D(0, 1, 0), new Vertex3D(0, 0, 1), new Vertex3D(4, 5, 6)));
		String before = "" + b.blockAt(0).getINSTList() + b.blockAt(1).getINSTList() + b.blockAt(2).getINSTList();
		// As saveINSTFile does
		File f = temp(".inst");
		INSTFile instFile = new INSTFile();
		// One call is made per block in block order, including block 1's empty list, so the file's
		// sections line up with the blocks when read back.
		for (int i = 0; i < b.size(); i++) instFile.addComponents(b.blockAt(i).getINSTList());
		instFile.write(f.getPath());
		city(0);
		new INSTFile(f.getPath(), Config.getBlockList(), null, null);
		b = Config.getBlockList();
		assertEquals(before, "" + b.blockAt(0).getINSTList() + b.blockAt(1).getINSTList() + b.blockAt(2).getINSTList());
	}

	@Test(timeout = 60000)
	public void append() throws IOException {
		city(10);
		final File f = temp(".psdl");
		Files.write(f.toPath(), save());
		city(0);
		// Replaces the open dialog: show does nothing, and the file and directory come from f, so
		// appendPSDL reads f without asking anyone.
		mw.openFileChooser = new FileDialog(mw) {
			public void show() {}
			public String getFile() { return f.getName(); }
			public String getDirectory() { return f.getParent() + File.separator; }
		};
		// The file's indices are shifted by the city already loaded: vertices by 12, heights by 2,
		// textures and blocks by 3. Block 3's first perimeter vertex 0 becomes 12 and its
		// connecting block 1 becomes 4, vertex ref 9 of the 0x80 attribute becomes 21, and texture
		// 2 of block 4 becomes 5.
		mw.appendPSDL();
		assertEquals(24, Config.getVertexList().size());
		assertEquals(10, Config.getVertexList().vertexAt(12).x, 0);
		assertEquals(4, Config.getHeightList().size());
		assertEquals(6, Config.getTextureList().size());
		assertEquals(6, drawn());
		BlockList b = Config.getBlockList();
		assertEquals(12, b.blockAt(3).getPerimeter().perimeterAt(0).getIndex());
		assertEquals(4, b.blockAt(3).getPerimeter().perimeterAt(0).getConnectingBlock());
		BlockAttributeList a = b.blockAt(3).getAttributes();
		assertEquals(3, ((TextureAttribute)a.attributeAt(0)).ref.getIndex());
		AttributeFacade facade = (AttributeFacade)a.attributeAt(1);
		assertEquals(2, facade.h0.getIndex());
		assertEquals(3, facade.h1.getIndex());
		assertEquals(18, facade.vertexrefs.referenceAt(1).getIndex());
		assertEquals(3, ((AttributeFacade)a.attributeAt(2)).h1.getIndex());
		assertEquals(2, ((Attribute0060)a.attributeAt(3)).height.getIndex());
		assertEquals(21, ((Attribute0080)a.attributeAt(4)).vertexrefs.referenceAt(7).getIndex());
		assertEquals(5, ((Attribute00c0)b.blockAt(4).getAttributes().attributeAt(1)).getTextureMap().getIndex());
		// Texture index 0xffff in block 2's 0x50 row is kept as it is, not shifted.
		assertEquals(0xffff, ((TextureAttribute)b.blockAt(5).getAttributes().attributeAt(0)).ref.getIndex());
		assertEquals(4, Config.getRoadList().roadAt(1).getBlocks()[1]);
		assertEquals(0, Config.getDimensions().min.x, 0);
		assertEquals(15, Config.getDimensions().max.x, 0);
	}
}
