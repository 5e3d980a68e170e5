/*
 * Checks three model rules: the binary readers take little-endian values in turn from one stream,
 * a texture's image is looked for in each directory of a texture path, and a texture reference
 * gives no map once its index falls outside the list.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Rules of the binary readers and of the data model that the jobs rest on.
 */
public class ModelTest {
	@Test
	public void readersAreLittleEndianAndStopAtTheEnd() throws Exception {
		// Eleven bytes: four for the unsigned 32-bit 0xfffffffe, two for 0x1234, four for the
		// float 1.0, and one left over. One byte is too few for another 16-bit value, so the last
		// read must end in EOFException.
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {
			(byte)0xfe, (byte)0xff, (byte)0xff, (byte)0xff, 0x34, 0x12, 0, 0, (byte)0x80, 0x3f, 1 });
		assertEquals(0xfffffffeL, ULong.parseULong(in));
		assertEquals(0x1234, UShort.parseUShort(in).getCharValue());
		assertEquals(1.0f, CFloat.parseCFloat(in), 0);
		try {
			UShort.parseUShort(in);
			fail("short read");
		} catch (EOFException e) {
			// expected
		}
	}
	
	@Test
	public void textureImageIsLookedUpInTheTexturePath() throws Exception {
		// The empty directory is listed first, so the lookup has to move past a directory that
		// lacks the file.
		File empty = Files.createTempDirectory("empty").toFile();
		File dir = Files.createTempDirectory("textures").toFile();
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "street.png"));
		Vector path = new Vector();
		path.add(empty.getPath());
		path.add(dir.getPath());
		TextureMap found = new TextureMap("textures/street.tex", path);
		assertEquals("street", found.getShortName());
		assertEquals(4, ((BufferedImage)found.getImage()).getWidth());
		assertNull(new TextureMap("missing", path).getImage());
	}
	
	@Test
	public void textureReferenceOutsideTheListHasNoMap() {
		TextureList list = new TextureList();
		list.add(new TextureMap("a", null));
		assertSame(list.get(0), new TextureMapRef(0, list).getTextureMap());
		// Index 1 equals the list's size, so it is already outside the list.
		assertNull(new TextureMapRef(1, list).getTextureMap());
		assertNull(new TextureMapRef(0xffff, list).getTextureMap());
	}
}
