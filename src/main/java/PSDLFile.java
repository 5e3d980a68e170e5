/*
 * Reads and writes the binary city format, holding its vertices, heights, texture maps, blocks,
 * dimensions, roads and one extra byte in lists. The reading constructor loads the whole file into
 * memory and parses each section in a fixed order, checking counts against the bytes that remain.
 * write emits the same sections in the same order. append loads a second file, shifts every
 * vertex, height, texture and block index in it past this file's entries, and then concatenates
 * the lists. The getters return the live lists, so changes made through them affect this object
 * directly.
 */
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;

/**
 * A city file (PSDL): vertices, heights, textures, blocks, dimensions and roads.
 */
public class PSDLFile {
	protected VertexList vertices = new VertexList();
	protected HeightList heights = new HeightList();
	protected TextureList textures = new TextureList();
	protected BlockList blocks = new BlockList();
	protected Dimensions dimensions = new Dimensions();
	protected RoadList roads = new RoadList();
	/**
	 * A single byte read after the blocks and written back unchanged in the same position.
	 */
	protected int unknown3;
	
	public PSDLFile() {
	}
	
	public PSDLFile(String file, Vector texturePath, ProgressWindow monitor) throws IOException {
		// Reading the whole file into a byte array means available() reports exactly the bytes
		// left, which count and the per-block check rely on.
		InputStream in = new ByteArrayInputStream(Files.readAllBytes(new File(file).toPath()));
		byte[] header = new byte[4];
		// The file must begin with the four ISO-8859-1 characters "PSD0"; a shorter file or any
		// other header is rejected.
		if (in.read(header) != 4 || !"PSD0".equals(new String(header, "ISO-8859-1"))) {
			throw new IOException("Not a PSDL file.");
		}
		// The version is read and discarded; write always stores 2.
		ULong.parseULong(in); // version
		
		// Twelve bytes is the minimum size per vertex (three floats), four per height, one per
		// name, eight per block (two ULong counts) and four per road (two UShorts).
		long n = count(in, 12);
		for (int i = 0; i < n; i++) {
			vertices.add(readVertex(in));
		}
		n = count(in, 4);
		for (int i = 0; i < n; i++) {
			heights.add(new Height(CFloat.parseCFloat(in)));
		}
		n = count(in, 1);
		for (int i = 0; i < n; i++) {
			textures.add(new TextureMap(readName(in), texturePath));
		}
		
		n = count(in, 8);
		if (monitor != null) {
			monitor.setMinimum(0);
			monitor.setMaximum((int)n);
			monitor.setNote("Reading blocks");
		}
		for (int i = 0; i < n; i++) {
			if (monitor != null) monitor.setProgress(i);
			long nPerimeter = ULong.parseULong(in);
			long nWords = ULong.parseULong(in);
			// Each perimeter point takes two UShorts (4 bytes) and each attribute word takes 2
			// bytes. For example, 4 points and 10 words need 36 bytes to remain.
			if (nPerimeter * 4 + nWords * 2 > in.available()) throw new IOException("Block " + i + " runs past the end of the file");
			Block block = new Block();
			for (int j = 0; j < nPerimeter; j++) {
				char vertex = UShort.parseUShort(in).getCharValue();
				block.getPerimeter().add(new PerimeterVertex(vertex, UShort.parseUShort(in).getCharValue()));
			}
			char[] words = new char[(int)nWords];
			for (int j = 0; j < words.length; j++) {
				words[j] = UShort.parseUShort(in).getCharValue();
			}
			// Attributes are packed with no separators, so each decoded attribute's toWords length
			// tells how far to advance. An attribute must occupy at least one word, or the loop
			// would not advance.
			for (int p = 0; p < words.length; ) {
				BlockAttribute a = BlockAttribute.read(words, p);
				block.getAttributes().add(a);
				p += a.toWords().length;
			}
			blocks.add(block);
		}
		
		// read returns -1 at end of stream, so any other value is a byte from 0 to 255.
		int u = in.read();
		if (u == -1) throw new IOException("Unexpected end of file");
		unknown3 = u;
		dimensions.min = readVertex(in);
		dimensions.max = readVertex(in);
		
		n = count(in, 4);
		for (int i = 0; i < n; i++) {
			// Each road is a flags word, a count, then that many block indices, all UShorts.
			int flags = UShort.parseUShort(in).getCharValue();
			int[] b = new int[UShort.parseUShort(in).getCharValue()];
			for (int j = 0; j < b.length; j++) {
				b[j] = UShort.parseUShort(in).getCharValue();
			}
			roads.add(new Road(flags, b));
		}
	}
	
	// Reads a count of elements of at least size bytes each
	protected static long count(InputStream in, int size) throws IOException {
		// Rejects a count whose elements could not fit in the remaining bytes before anything is
		// allocated. For example, n = 1000 with size 12 needs at least 12000 bytes left.
		long n = ULong.parseULong(in);
		if (n * size > in.available()) throw new IOException("Invalid element count: " + n);
		return n;
	}
	
	// A name as PKG reads it
	protected static String readName(InputStream in) throws IOException {
		// An empty stream fails as end of file, and any runtime error from PKG.readString becomes
		// an IOException, so callers only see IOException.
		if (in.available() == 0) throw new EOFException();
		try {
			return PKG.readString(in);
		} catch (RuntimeException e) {
			throw new IOException("Invalid name");
		}
	}
	
	protected static Vertex3D readVertex(InputStream in) throws IOException {
		float x = CFloat.parseCFloat(in);
		float y = CFloat.parseCFloat(in);
		return new Vertex3D(x, y, CFloat.parseCFloat(in));
	}
	
	protected static void writeVertex(OutputStream out, Vertex3D v) throws IOException {
		CFloat.writeCFloat(out, v.x);
		CFloat.writeCFloat(out, v.y);
		CFloat.writeCFloat(out, v.z);
	}
	
	// Length byte (with the NUL; 0 for an empty name), characters, NUL
	protected static void writeName(OutputStream out, String name) throws IOException {
		// For example, "ab" is written as the bytes 3, 'a', 'b', 0, while an empty name is a
		// single 0.
		byte[] b = name.getBytes();
		if (b.length == 0) {
			out.write(0);
			return;
		}
		out.write(b.length + 1);
		out.write(b);
		out.write(0);
	}
	
	public void write(File file, ProgressWindow monitor) throws IOException {
		// The sections follow the constructor's reading order exactly; the finally block closes
		// the file even when a write fails partway.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			out.write("PSD0".getBytes("ISO-8859-1"));
			ULong.writeULong(out, 2);
			ULong.writeULong(out, vertices.size());
			for (int i = 0; i < vertices.size(); i++) {
				writeVertex(out, vertices.vertexAt(i));
			}
			ULong.writeULong(out, heights.size());
			for (int i = 0; i < heights.size(); i++) {
				CFloat.writeCFloat(out, heights.heightAt(i).getHeight());
			}
			ULong.writeULong(out, textures.size());
			for (int i = 0; i < textures.size(); i++) {
				writeName(out, textures.textureAt(i).getName());
			}
			
			ULong.writeULong(out, blocks.size());
			if (monitor != null) {
				monitor.setMinimum(0);
				monitor.setMaximum(blocks.size());
				monitor.setNote("Writing blocks");
			}
			for (int i = 0; i < blocks.size(); i++) {
				if (monitor != null) monitor.setProgress(i);
				Block block = blocks.blockAt(i);
				PerimeterList perimeter = block.getPerimeter();
				BlockAttributeList attributes = block.getAttributes();
				// Each block's words are collected first because their total count must be written
				// before the perimeter and the words themselves.
				Vector words = new Vector();
				int nWords = 0;
				for (int j = 0; j < attributes.size(); j++) {
					char[] w = attributes.attributeAt(j).toWords();
					words.add(w);
					nWords += w.length;
				}
				ULong.writeULong(out, perimeter.size());
				ULong.writeULong(out, nWords);
				for (int j = 0; j < perimeter.size(); j++) {
					UShort.writeUShort(out, perimeter.perimeterAt(j).getIndex());
					UShort.writeUShort(out, perimeter.perimeterAt(j).getConnectingBlock());
				}
				for (int j = 0; j < words.size(); j++) {
					char[] w = (char[])words.elementAt(j);
					for (int k = 0; k < w.length; k++) {
						UShort.writeUShort(out, w[k]);
					}
				}
			}
			
			// OutputStream.write(int) keeps only the low eight bits of the value.
			out.write(unknown3);
			writeVertex(out, dimensions.min);
			writeVertex(out, dimensions.max);
			ULong.writeULong(out, roads.size());
			for (int i = 0; i < roads.size(); i++) {
				int[] b = roads.roadAt(i).getBlocks();
				UShort.writeUShort(out, roads.roadAt(i).getFlags());
				UShort.writeUShort(out, b.length);
				for (int j = 0; j < b.length; j++) {
					UShort.writeUShort(out, b[j]);
				}
			}
		} finally {
			out.close();
		}
	}
	
	// The vertex references of an attribute, or null
	protected static VertexRefList vertexRefs(BlockAttribute a) {
		// Only these two attribute types expose vertex references; callers must handle the null
		// returned for all other types.
		if (a instanceof VertexListAttribute) return ((VertexListAttribute)a).vertexrefs;
		if (a instanceof AttributeFacade) return ((AttributeFacade)a).vertexrefs;
		return null;
	}
	
	// Moves a texture reference by n unless it is 0xffff (none)
	protected static void moveTexture(TextureMapRef ref, int n) {
		// For example, with n = 5, an index of 3 becomes 8, while 0xffff stays as it is.
		if (ref.getIndex() != 0xffff) ref.setIndex(ref.getIndex() + n);
	}
	
	/**
	 * Adds another file's city after this one: every index in what it adds moves past the existing
	 * entries, and the dimensions widen to hold both.
	 */
	public void append(String file, Vector texturePath) throws IOException {
		// The other file is read without a progress window. The four offsets are taken before
		// anything is added, so each shift counts only this file's original entries.
		PSDLFile other = new PSDLFile(file, texturePath, null);
		int nv = vertices.size();
		int nh = heights.size();
		int nt = textures.size();
		int nb = blocks.size();
		for (int i = 0; i < other.blocks.size(); i++) {
			Block block = other.blocks.blockAt(i);
			PerimeterList perimeter = block.getPerimeter();
			for (int j = 0; j < perimeter.size(); j++) {
				PerimeterVertex pv = perimeter.perimeterAt(j);
				// For example, with 100 existing vertices, perimeter index 7 becomes 107.
				pv.setIndex(pv.getIndex() + nv);
				// Connecting-block numbers are shifted by the same block offset; the cast keeps
				// the result to 16 bits.
				pv.setConnectingBlock((char)(pv.getConnectingBlock() + nb));
			}
			BlockAttributeList attributes = block.getAttributes();
			for (int j = 0; j < attributes.size(); j++) {
				BlockAttribute a = attributes.attributeAt(j);
				VertexRefList refs = vertexRefs(a);
				for (int k = 0; refs != null && k < refs.size(); k++) {
					refs.referenceAt(k).setIndex(refs.referenceAt(k).getIndex() + nv);
				}
				if (a instanceof AttributeFacade) {
					AttributeFacade f = (AttributeFacade)a;
					f.h0.setIndex(f.h0.getIndex() + nh);
					f.h1.setIndex(f.h1.getIndex() + nh);
				}
				if (a instanceof Attribute0060) {
					HeightRef h = ((Attribute0060)a).height;
					h.setIndex(h.getIndex() + nh);
				}
				if (a instanceof TextureAttribute) moveTexture(((TextureAttribute)a).ref, nt);
				if (a instanceof Attribute00c0) moveTexture(((Attribute00c0)a).getTextureMap(), nt);
			}
			// The other file's Block objects are added themselves, already renumbered, not copied.
			blocks.add(block);
		}
		for (int i = 0; i < other.roads.size(); i++) {
			int[] b = other.roads.roadAt(i).getBlocks();
			for (int j = 0; j < b.length; j++) {
				// The road's block array is changed in place before the road object is added.
				b[j] += nb;
			}
			roads.add(other.roads.roadAt(i));
		}
		
		// An empty city takes the other's dimensions
		Dimensions d = other.dimensions;
		// A file with no vertices counts as empty, so its stored dimensions are replaced rather
		// than widened.
		if (nv == 0) {
			dimensions.min = d.min;
			dimensions.max = d.max;
		} else {
			dimensions.min = new Vertex3D(Math.min(dimensions.min.x, d.min.x), Math.min(dimensions.min.y, d.min.y), Math.min(dimensions.min.z, d.min.z));
			dimensions.max = new Vertex3D(Math.max(dimensions.max.x, d.max.x), Math.max(dimensions.max.y, d.max.y), Math.max(dimensions.max.z, d.max.z));
		}
		// The lists are joined last, after their old sizes have served as offsets.
		vertices.addAll(other.vertices);
		heights.addAll(other.heights);
		textures.addAll(other.textures);
	}
	
	public BlockList getBlocks() {
		return blocks;
	}
	
	public void setBlocks(BlockList l) {
		blocks = l;
	}
	
	public VertexList getVertices() {
		return vertices;
	}
	
	public void setVertices(VertexList l) {
		vertices = l;
	}
	
	public TextureList getTextures() {
		return textures;
	}
	
	public void setTextures(TextureList l) {
		textures = l;
	}
	
	public HeightList getHeights() {
		return heights;
	}
	
	public void setHeights(HeightList l) {
		heights = l;
	}
	
	public Dimensions getDimensions() {
		return dimensions;
	}
	
	public void setDimensions(Dimensions d) {
		dimensions = d;
	}
	
	public RoadList getRoads() {
		return roads;
	}
	
	public void setRoads(RoadList l) {
		roads = l;
	}
	
	public int getUnknown3() {
		return unknown3;
	}
	
	public void setUnknown3(int u) {
		unknown3 = u;
	}
}
