/*
 * Feeds hand-built word arrays to BlockAttribute.read and checks the class chosen, the id, the
 * words written back, counts, head fields and which inputs throw. The last test sets small lists
 * through Config and counts the scene children one block's attributes make.
 */
import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

/**
 * Block attribute rules: every type reads and writes back its words, counts, the last-attribute
 * bit, and what is refused.
 */
public class BlockAttributeTest {
	// One or two attributes of every type, with the class each reads as
	static final int[][] WORDS = {
		{0x00, 2, 0, 1, 2, 3, 4, 5, 6, 7}, {0x81, 0, 1, 2, 3}, {0x09, 4, 5}, {0x10, 1, 8, 9},
		{0x1c, 1, 2, 3, 4}, {0x9f, 1, 2, 3, 4}, {0x20, 1, 2, 3, 4}, {0x2b, 1, 2, 3}, {0x30, 3, 1, 2, 3},
		{0xb4, 1, 2, 3, 4}, {0x38, 2, 7, 8}, {0x41, 0xc2, 2, 0x180, 0, 1, 2, 3, 4, 5}, {0x4b, 1, 0x200},
		{0x50, 0xffff}, {0xde, 0, 1, 2, 3, 4, 5}, {0x60, 2, 7, 1, 2}, {0xe3, 7, 1, 2, 3}
	};
	/**
	 * Entry i is the class expected for row i of WORDS; 0x00 and 0x81 both read as Attribute0080,
	 * while 0x1c and 0x9f read as different classes.
	 */
	static final Class[] CLASSES = {
		Attribute0080.class, Attribute0080.class, VertexListAttribute.class, Attribute0090.class,
		Attribute001c.class, Attribute009c.class, VertexListAttribute.class, VertexListAttribute.class, Attribute0030.class,
		Attribute00b0.class, VertexListAttribute.class, Attribute00c0.class, Attribute004b.class,
		TextureAttribute.class, AttributeFacade.class, Attribute0060.class, Attribute0060.class
	};

	static char[] words(int[] w) {
		char[] c = new char[w.length];
		for (int i = 0; i < w.length; i++) c[i] = (char)w[i];
		return c;
	}

	@Test(timeout = 10000)
	public void everyTypeReadsAndWritesBack() throws IOException {
		// All attributes one after another, as in a block's words
		String all = "";
		// Concatenating the rows makes one stream, so each read must stop exactly where the next
		// id begins.
		for (int i = 0; i < WORDS.length; i++) all += new String(words(WORDS[i]));
		char[] block = all.toCharArray();
		int p = 0;
		for (int i = 0; i < WORDS.length; i++) {
			BlockAttribute a = BlockAttribute.read(block, p);
			assertEquals(CLASSES[i], a.getClass());
			assertEquals(WORDS[i][0], a.getID());
			// The words written back must equal the words read, count word and head included.
			assertArrayEquals(words(WORDS[i]), a.toWords());
			assertTrue(a.toString(), a.toString().contains(Integer.toHexString(WORDS[i][0])));
			// Stepping by the written length only works because it equals the length read.
			p += a.toWords().length;
		}
		assertEquals(block.length, p);
		assertEquals(13, BlockAttribute.getAttributeNames().split("\n").length);
		assertTrue(BlockAttribute.getAttributeNames().contains("Divided road"));
	}

	@Test(timeout = 10000)
	public void countFromSubtypeOrNextWord() throws IOException {
		// 0x00 has low bits 0, so the next word, 2, counts sections: two sections of four
		// references make eight.
		Attribute0080 road = (Attribute0080)BlockAttribute.read(words(WORDS[0]), 0);
		assertEquals(2, road.nSections());
		assertEquals(8, road.getVertexRefs().size());
		// 0x81 has no count word yet yields one section, matching its low bits 1.
		assertEquals(1, ((Attribute0080)BlockAttribute.read(words(WORDS[1]), 0)).nSections());
		// 0x30 takes 3 from its next word; 0xb4 has four references and no count word.
		assertEquals(3, ((VertexListAttribute)BlockAttribute.read(words(WORDS[8]), 0)).getVertexRefs().size());
		assertEquals(4, ((VertexListAttribute)BlockAttribute.read(words(WORDS[9]), 0)).getVertexRefs().size());
		// Row 0x60, 2, 7, 1, 2: count 2, height index 7, then two references.
		Attribute0060 roof = (Attribute0060)BlockAttribute.read(words(WORDS[15]), 0);
		assertEquals(7, roof.height.getIndex());
		assertEquals(2, roof.getVertexRefs().size());
		// 0x41 is subtype 8, six references per section, after three head words; 0xc2 is 128 + 64
		// + 2, matching the flags and type asserted.
		Attribute00c0 divided = (Attribute00c0)BlockAttribute.read(words(WORDS[11]), 0);
		assertEquals(1, divided.nSections());
		assertEquals(2, divided.getType());
		assertTrue(divided.getFlag(64) && divided.getFlag(128));
		assertEquals(1.5f, divided.getHeight(), 0);
		assertEquals(2, divided.getTextureMap().getIndex());
		// Fixed sizes read no count word, whatever the subtype
		assertEquals(2, BlockAttribute.read(words(new int[] {0x50, 3}), 0).toWords().length);
		assertEquals(5, BlockAttribute.read(words(new int[] {0x20, 1, 2, 3, 4}), 0).toWords().length);
		assertEquals(3, BlockAttribute.read(words(new int[] {0x48, 1, 2}), 0).toWords().length);
		AttributeFacade facade = (AttributeFacade)BlockAttribute.read(words(WORDS[14]), 0);
		assertEquals(1, facade.h1.getIndex());
		assertEquals(3, facade.yRepeat);
		assertEquals(5, facade.vertexrefs.referenceAt(1).getIndex());
	}

	@Test(timeout = 10000)
	public void lastBitChoosesClass() throws IOException {
		// Bit 0x80 alone separates 0x33 from 0xb3 and 0x1c from 0x9c, and each pair reads as two
		// classes.
		assertTrue(BlockAttribute.read(words(new int[] {0x33, 1, 2, 3}), 0) instanceof Attribute0030);
		assertTrue(BlockAttribute.read(words(new int[] {0xb3, 1, 2, 3}), 0) instanceof Attribute00b0);
		AttributeFacade sliver = (AttributeFacade)BlockAttribute.read(words(new int[] {0x9c, 6, 2, 3, 4}), 0);
		assertTrue(sliver instanceof Attribute009c);
		assertTrue(BlockAttribute.read(words(new int[] {0x1c, 6, 2, 3, 4}), 0) instanceof Attribute001c);
		// Both heights are the top, both repeats the scale
		assertEquals(6, sliver.h0.getIndex());
		assertEquals(6, sliver.h1.getIndex());
		assertEquals(2, sliver.xRepeat);
		assertEquals(2, sliver.yRepeat);
	}

	@Test(timeout = 10000)
	public void unknownTypesAndShortReadsRefused() {
		// The first three ids have subtypes 13, 14 and 15 and must fail as unknown; the last three
		// are shorter than their ids require, and only the throw is checked.
		int[][] bad = { {0x68, 1}, {0xf7, 1}, {0x78}, {0x82, 1, 2, 3}, {0x00}, {0x58, 1, 2} };
		for (int i = 0; i < bad.length; i++) {
			try {
				BlockAttribute.read(words(bad[i]), 0);
				fail("read " + Integer.toHexString(bad[i][0]));
			} catch (IOException e) {
				if (i < 3) assertEquals("Unknown attribute type", e.getMessage());
			}
		}
	}

	@Test(timeout = 30000)
	public void terrainDrawsEveryKind() throws Exception {
		// Two rows of six vertices: a section runs across a row
		VertexList v = new VertexList();
		// i % 6 gives x from 0 to 5 and i / 6 * 5 gives z 0 or 5, so vertex 7 is (1, 0, 5).
		for (int i = 0; i < 12; i++) v.add(new Vertex3D(i % 6, 0, i / 6 * 5));
		HeightList h = new HeightList();
		h.add(new Height(0));
		h.add(new Height(8));
		TextureList t = new TextureList();
		for (int i = 0; i < 5; i++) t.add(new TextureMap("t" + i, null));
		Config.setVertexList(v);
		Config.setHeightList(h);
		Config.setTextureList(t);
		Config.setTerrainBlocks(v, h, t, new BlockList(), null);
		int[][] kinds = {
			{0x50, 0}, {0x02, 0, 1, 2, 3, 6, 7, 8, 9}, {0x08, 2, 0, 1, 6, 7}, {0x24, 0, 1, 6, 7},
			{0x2b, 0, 1, 7}, {0x33, 0, 1, 7}, {0x63, 1, 0, 1, 7}, {0x5e, 0, 1, 1, 1, 0, 1}, {0x1c, 1, 2, 0, 6},
			{0x9c, 1, 2, 1, 7}, {0xb3, 0, 1, 7}
		};
		Block b = new Block();
		for (int i = 0; i < kinds.length; i++) b.getAttributes().add(BlockAttribute.read(words(kinds[i]), 0));
		// Divided roads of each divider type, the raised ones with both caps
		for (int type = 1; type <= 3; type++) {
			// 0x42 has low bits 2: two sections of six, references 0 to 11; type 1 gets no flag
			// bits, types 2 and 3 get 0xc0 added.
			int[] w = {0x42, type == 1 ? 1 : type | 0xc0, 0, 256, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
			b.getAttributes().add(BlockAttribute.read(words(w), 0));
		}
		// The texture row adds no child; each of the other ten kinds and each of the three divided
		// roads adds one, 13 in all.
		assertEquals(kinds.length - 1 + 3, Config.getTerrain().createBlockObject(b).numChildren());
		// A reference past the last whole section is left out of a sidewalk and a strip
		Block odd = new Block();
		int[][] oddKinds = { {0x08, 3, 0, 1, 2, 3, 6, 7}, {0x24, 0, 1, 6, 7} };
		for (int i = 0; i < oddKinds.length; i++) {
			VertexListAttribute a = (VertexListAttribute)BlockAttribute.read(words(oddKinds[i]), 0);
			// Reference 8 makes seven references for three two-reference sections, and five for
			// the fixed four.
			a.getVertexRefs().add(new VertexRef(8));
			odd.getAttributes().add(a);
		}
		assertEquals(2, Config.getTerrain().createBlockObject(odd).numChildren());
	}
}
