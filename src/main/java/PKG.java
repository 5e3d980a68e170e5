/*
 * Loads a model package file, found by searching a list of directories, into per-level-of-detail
 * geometry plus a shared shader set, and turns it into Java 3D scene-graph groups on demand. The
 * constructor checks the "PKG3" tag, then reads tagged chunks one after another through
 * readPKGFile, which hands each payload to the PKGModel, PKGShaderSet or PKGOffset parser; vertex
 * parsing widens the bounding-box fields as it goes. render works only after a successful load and
 * caches each group by level of detail and paint job, while the shader set caches one Appearance
 * per shader.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SharedGroup;
import javax.swing.JOptionPane;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3f;

public class PKG {
	/**
	 * Indices into model and into the first dimension of rendered; a higher value means more
	 * detail, and render falls back toward LOD_VL.
	 */
	public static final int LOD_VL = 0;
	public static final int LOD_L = 1;
	public static final int LOD_M = 2;
	public static final int LOD_H = 3;
	
	protected boolean loaded = false; // True if a PKG3 was read
	protected String name;
	protected PKGModel model[] = new PKGModel[4];
	protected PKGShaderSet shaderSet;
	protected PKGOffset offset;
	
	SharedGroup[][] rendered;  // rendered[LOD_XX][paintIndex]
	
	/**
	 * Bounds start inverted so the first vertex read sets both the minimum and the maximum; they
	 * span every section of every level read, and stay inverted if the file holds no vertices.
	 */
	protected float minX = Float.MAX_VALUE;
	protected float maxX = -Float.MAX_VALUE;
	protected float minY = Float.MAX_VALUE;
	protected float maxY = -Float.MAX_VALUE;
	protected float minZ = Float.MAX_VALUE;
	protected float maxZ = -Float.MAX_VALUE;
	
	public PKG(String name, Vector path) throws Exception {
		this.name = name;
		
		try {
			debug("Reading PKG: " + this.name + "\n");
			
			File file = null;
			boolean found = false;
			// Directories are tried in order and the first one holding name + ".pkg" wins, so with
			// path ["a", "b"] and the file in both, a/name.pkg is read.
			for (int i = 0; !found && i < path.size(); i++) {
				String fileName = path.elementAt(i).toString() + '/' + this.name + ".pkg";
				File f = new File(fileName);
				if (f.exists()) {
					found = true;
					file = f;
				}
			}
			
			// The object then stays unloaded, so any later render call throws.
			if (!found) {
				return;  // File not found - not an warrant for abort
			}
			// The file is closed however the reading ends.
			try (FileInputStream fileInputStream = new FileInputStream(file)) {
			
				debug("Reading header...");
				byte buf[] = new byte[4];
				fileInputStream.read(buf);
				if (!"PKG3".equals(new String(buf ))) {
					throw new Exception("Not a PKG file.");
				} else {
					debug("PKG3\n");
				}

				debug("Reading \"FILE\"s\n");			
				boolean fileReaderDone = false;
				// Chunks are read until readPKGFile finds fewer than four tag bytes left, which is
				// how the end of the file is detected.
				while (!fileReaderDone) {
					fileReaderDone = !readPKGFile(fileInputStream);
				}
			
				// Any bytes left in file?
				debug("Bytes left in file: " + fileInputStream.available() + '\n');
			
				// The second dimension comes from the paint-job count of the "shaders" chunk, so
				// that chunk must have been read by now.
				rendered = new SharedGroup[4][shaderSet.nPaintJobs()];
				loaded = true;
			}
		} catch (FileNotFoundException fnfe) {
			throw new Exception("File not found. (" + name + ")");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public float getMinX() {
		return minX;
	}
	
	public float getMaxX() {
		return maxX;
	}
	
	public float getMinY() {
		return minY;
	}
	
	public float getMaxY() {
		return maxY;
	}
	
	public float getMinZ() {
		return minZ;
	}
	
	public float getMaxZ() {
		return maxZ;
	}
	
	/**
	 * Returns the cached group for this level and paint job when one exists, otherwise builds one
	 * Shape3D per section of the chosen model. A paint job at or beyond the file's count is
	 * reported in a dialog and replaced by 0.
	 */
	public SharedGroup render(int lod, int paintJob,
							  TextureStore textureStore, Vector texturePath) throws Exception {
		if (!loaded) {
			throw new Exception("PKG, " + name + ", not found.");
		}
		
		if (paintJob >= shaderSet.paintJobs ) {
			JOptionPane.showMessageDialog(null, "Unavailable paint job on PKG requested for " + name + ". (" + paintJob + ")", "PKG", JOptionPane.INFORMATION_MESSAGE);
			paintJob = 0;
		}
		
		SharedGroup g = rendered[lod][paintJob];
		if (g != null) {
			return g;
		}
		
		g = new SharedGroup();
		// The group is cached before it is filled, so when no level is loaded an empty group is
		// both cached and returned.
		rendered[lod][paintJob] = g;
		
		PKGModel m = null;
		int l = lod;
		
		// Fall back to the next lower level of detail that is present
		while (m == null && l >= 0) {
			// For example, lod 3 with only model[1] loaded tries 3, then 2, then 1.
			m = model[l--];
		}
		
		if (m == null) {
			return g;
		}
		
		for (int i = 0; i < m.sections.length; i++) {
			PKGSection s = m.sections[i];
			PKGShader sh = shaderSet.getShader(s.shaderOffset, paintJob);

			IndexedGeometryArray iga;
			
			// Textured shaders get one 2D texture-coordinate set, mapped to texture unit 0 by
			// texCoordSetMap.
			if (sh.isTextured()) {
				int texCoordSetMap[] = new int[] {0};

				iga = new IndexedTriangleArray(
						s.coordinate.length,
						GeometryArray.COORDINATES | GeometryArray.NORMALS | GeometryArray.TEXTURE_COORDINATE_2,
						1, texCoordSetMap, s.index.length);
				
				iga.setTextureCoordinates(0, 0, s.texCoord);
				iga.setTextureCoordinateIndices(0, 0, s.index);
			} else {
				iga = new IndexedTriangleArray(
						s.coordinate.length,
						GeometryArray.COORDINATES | GeometryArray.NORMALS,
						s.index.length);
			}
						
			iga.setCapability(IndexedGeometryArray.ALLOW_COLOR_READ);
			iga.setCapability(IndexedGeometryArray.ALLOW_COORDINATE_READ);
			iga.setCapability(IndexedGeometryArray.ALLOW_COUNT_READ);
			iga.setCapability(IndexedGeometryArray.ALLOW_FORMAT_READ);
			iga.setCapability(IndexedGeometryArray.ALLOW_NORMAL_READ);
			iga.setCapability(IndexedGeometryArray.ALLOW_REF_DATA_READ);
			iga.setCapability(IndexedGeometryArray.ALLOW_TEXCOORD_READ);
			
			iga.setCoordinates(0, s.coordinate);
			iga.setNormals(0, s.normal);
			// The one index array drives coordinates, normals and texture coordinates, so each
			// index selects a whole vertex.
			iga.setCoordinateIndices(0, s.index);
			iga.setNormalIndices(0, s.index);

			Shape3D shape = new Shape3D(iga);
			shape.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
			shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
			shape.setCapability(Shape3D.ALLOW_COLLISION_BOUNDS_READ);
			shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
			// Sections sharing a shader and paint job share one Appearance, because the shader set
			// caches it.
			shape.setAppearance(shaderSet.getAppearance(s.shaderOffset, paintJob, textureStore, texturePath));
			
			g.addChild(shape);			
		}
		
		return g;
	}
	
	//
	// PKG3 File Reader
	//
	
	// FIXME: Implement!
	protected void debug(String s) {
	}
	
	/**
	 * Reads one chunk: the 4-byte "FILE" tag, a length-prefixed name, the payload length, then the
	 * payload. Returns false only when the tag cannot be read in full, and throws on any other
	 * tag. Level names match case-insensitively, "shaders" and "offset" exactly. Only unknown
	 * chunks are skipped by the stated length; the known parsers must consume exactly their
	 * payload for the next tag to line up.
	 */
	protected boolean readPKGFile(InputStream in)
			throws Exception {
		// Read FILE
		byte buf[] = new byte[4];
		long fLength;
		
		if (in.read(buf) != 4) {
			return false;
		}
		
		if (!"FILE".equals(new String(buf))) {
			throw new Exception("Expected \"FILE\".");
		}
		
		String fName = readString(in);
		debug("Reading file \"" + fName + "\"\n");
		fLength = ULong.parseULong(in);
		
		if ("VL".equalsIgnoreCase(fName)) {
			model[LOD_VL] = new PKGModel(in);
		} else if("L".equalsIgnoreCase(fName)) {
			model[LOD_L] = new PKGModel(in);
		} else if("M".equalsIgnoreCase(fName)) {
			model[LOD_M] = new PKGModel(in);
		} else if("H".equalsIgnoreCase(fName)) {
			model[LOD_H] = new PKGModel(in);
		} else if("shaders".equals(fName)) {
			shaderSet = new PKGShaderSet(in, fLength);
		} else if("offset".equals(fName)) {
			offset = new PKGOffset(in);
		} else {
			in.skip(fLength);			
		}
		
		return true;
	}
	
	/**
	 * One level of detail: a list of sections whose count is bounded by checkCount before the
	 * array is allocated.
	 */
	class PKGModel {
		PKGSection[] sections;
		
		public PKGModel(InputStream in) throws Exception {
			long nSections = ULong.parseULong(in);
			// Four further header values are read and ignored
			ULong.parseULong(in);
			ULong.parseULong(in);
			ULong.parseULong(in);
			ULong.parseULong(in);

			sections = new PKGSection[checkCount(nSections, in)];
			for (int i = 0; i < nSections; i++) {
				sections[i] = new PKGSection(in);
			}
		}
	}
	
	/**
	 * One drawable part of a model: a shader index, per-vertex arrays and a triangle index list.
	 * After four header values, each vertex is eight floats (position, normal, texture
	 * coordinate), followed by an index count and the indices, each read through UShort.
	 */
	class PKGSection {
		int shaderOffset;
		long nStrips, nVerticesPerFace;
		
		Point3f coordinate[];
		Vector3f normal[];
		TexCoord2f texCoord[];
		int index[];
		
		public PKGSection(InputStream in) throws Exception {
			nStrips = ULong.parseULong(in);
			shaderOffset = (int)ULong.parseULong(in);
			nVerticesPerFace = ULong.parseULong(in);
			int vLength = checkCount(ULong.parseULong(in), in);
			coordinate = new Point3f[vLength];
			normal = new Vector3f[vLength];
			texCoord = new TexCoord2f[vLength];
			
			for (int i = 0; i < vLength; i++) {
				float x = CFloat.parseCFloat(in);
				float y = CFloat.parseCFloat(in);
				float z = CFloat.parseCFloat(in);
				coordinate[i] = new Point3f(x, y, z);
				
				// These update the enclosing PKG's bounds, not anything held by the section.
				if (x < minX) minX = x;
				if (x > maxX) maxX = x;
				if (y < minY) minY = y;
				if (y > maxY) maxY = y;
				if (z < minZ) minZ = z;
				if (z > maxZ) maxZ = z;
				
				float nX = CFloat.parseCFloat(in);
				float nY = CFloat.parseCFloat(in);
				float nZ = CFloat.parseCFloat(in);
				normal[i] = new Vector3f(nX, nY, nZ);
				
				float u = CFloat.parseCFloat(in);
				float v = CFloat.parseCFloat(in);
				texCoord[i] = new TexCoord2f(u,v);
			}
			
			int iCount = checkCount(ULong.parseULong(in), in);
			index = new int[iCount];
			for (int i = 0; i < iCount; i++) {
				index[i] = UShort.parseUShort(in).getCharValue();
			}
		}
	}
	
	/**
	 * Shaders for every paint job, stored one paint job's block after another, with a parallel
	 * Appearance array filled on demand.
	 */
	class PKGShaderSet {
		int shaderType;
		int paintJobs;
		int shadersPerPaintJob;
		
		PKGShader shader[];
		Appearance appearance[];
		
		public PKGShaderSet(InputStream in, long fLength) throws Exception {
			// The first value packs the paint-job count in its low 7 bits and the shader type
			// above them; for example 129 gives paintJobs 1 and shaderType 1.
			shaderType = (int)ULong.parseULong(in);
			shadersPerPaintJob = (int)ULong.parseULong(in);
			paintJobs = shaderType & 0x7F;
			shaderType = shaderType >> 7;
			
			// Multiplied as long so a large product reaches checkCount instead of wrapping around
			// in int.
			int nShaders = checkCount((long)paintJobs * shadersPerPaintJob, in);
			debug("Reading " + nShaders + " shaders\n");
			shader = new PKGShader[nShaders];
			appearance = new Appearance[nShaders];
			for (int i = 0; i < shader.length; i++) {
				shader[i] = new PKGShader(shaderType, in);
			}			
		}
		
		public int nPaintJobs() {
			return paintJobs;
		}
		
		PKGShader getShader(int shaderNum, int paintJobNum) {
			// Flat index is paintJob * shadersPerPaintJob + shaderNum; with 3 shaders per job,
			// paint job 1 shader 2 is entry 5.
			return shader[paintJobNum * shadersPerPaintJob + shaderNum];
		}
		
		/**
		 * Builds the Appearance for a shader on first request and returns the cached one
		 * afterwards. Material colours are set only for the components the shader read; textured
		 * shaders take their texture from textureStore by name.
		 */
		public Appearance getAppearance(int shaderNum, int paintJobNum,
										TextureStore textureStore,
										Vector texturePath
										) {
			int sn = paintJobNum * shadersPerPaintJob + shaderNum;
			Appearance a = appearance[sn];
			
			if (a == null) {
				a = new Appearance();
				a.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
				a.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
				a.setCapability(Appearance.ALLOW_MATERIAL_READ);
				a.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
				a.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
				a.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
				a.setCapability(Appearance.ALLOW_TEXGEN_READ);
				a.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
				a.setCapability(Appearance.ALLOW_TEXTURE_READ);
				a.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
				a.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);

				appearance[sn] = a;
				
				PKGShader s = shader[sn];
				
				PolygonAttributes pa = new PolygonAttributes();
				pa.setPolygonMode(PolygonAttributes.POLYGON_FILL); // FIXME: not always so!
				pa.setCullFace(PolygonAttributes.CULL_BACK); // FIXME: not always so!
				a.setPolygonAttributes(pa);
				
				Material m = new Material();
				m.setCapability(Material.ALLOW_COMPONENT_READ);
				if (s.ambient != null) m.setAmbientColor(s.ambient.x, s.ambient.y, s.ambient.z);
				if (s.diffuse != null) m.setDiffuseColor(s.diffuse.x, s.diffuse.y, s.diffuse.z, s.diffuse.w);
				if (s.specular != null) m.setSpecularColor(s.specular.x, s.specular.y, s.specular.z);
				if (s.emissive != null) m.setEmissiveColor(s.emissive.x, s.emissive.y, s.emissive.z);
				// For type-1 shaders, which carry no power value, the default of 1 is used.
				m.setShininess(s.power);
				a.setMaterial(m);
				
				ColoringAttributes ca = new ColoringAttributes();
				ca.setColor(s.ambient.x, s.ambient.y, s.ambient.z);
				a.setColoringAttributes(ca);
				
				if (s.isTextured()) {
					a.setTexture(textureStore.getTexture(s.textureName, texturePath));
				}
			}
			
			return a;
		}
	}
	
	/**
	 * One shader record: a texture name followed by colour data whose layout depends on the shader
	 * type. Type 0 reads four RGBA colours as floats plus a power; type 1 reads four RGBA colours
	 * as single bytes; any other type reads only the name and leaves the colours null.
	 */
	class PKGShader {
		String textureName;
		
		Color4f ambient = null;
		Color4f diffuse = null;
		Color4f specular = null;
		Color4f emissive = null;
		float power = 1f;
		
		public PKGShader(int shaderType, InputStream in) throws Exception {
			textureName = readString(in);
			
			switch (shaderType) {
			case 0:
				float aR = CFloat.parseCFloat(in);
				float aG = CFloat.parseCFloat(in);
				float aB = CFloat.parseCFloat(in);
				float aA = CFloat.parseCFloat(in);
				ambient = new Color4f(aR, aG, aB, aA);
				
				float dR = CFloat.parseCFloat(in);
				float dG = CFloat.parseCFloat(in);
				float dB = CFloat.parseCFloat(in);
				float dA = CFloat.parseCFloat(in);
				diffuse = new Color4f(dR, dG, dB, dA);
				
				float sR = CFloat.parseCFloat(in);
				float sG = CFloat.parseCFloat(in);
				float sB = CFloat.parseCFloat(in);
				float sA = CFloat.parseCFloat(in);
				specular = new Color4f(sR, sG, sB, sA);
				
				float eR = CFloat.parseCFloat(in);
				float eG = CFloat.parseCFloat(in);
				float eB = CFloat.parseCFloat(in);
				float eA = CFloat.parseCFloat(in);
				emissive = new Color4f(eR, eG, eB, eA);

				power = CFloat.parseCFloat(in);
			break;
			
			case 1:
				// U8
				int ai3R = in.read();
				int ai3G = in.read();
				int ai3B = in.read();
				int ai3A = in.read();
				ambient = new Color4f(ai3R / 255f, ai3G / 255f, ai3B / 255f, ai3A / 255f);
				
				int di3R = in.read();
				int di3G = in.read();
				int di3B = in.read();
				int di3A = in.read();
				diffuse = new Color4f(di3R / 255f, di3G / 255f, di3B / 255f, di3A / 255f);
				
				int si3R = in.read();
				int si3G = in.read();
				int si3B = in.read();
				int si3A = in.read();
				specular = new Color4f(si3R / 255f, si3G / 255f, si3B / 255f, si3A / 255f);
				
				int ei3R = in.read();
				int ei3G = in.read();
				int ei3B = in.read();
				int ei3A = in.read();
				emissive = new Color4f(ei3R / 255f, ei3G / 255f, ei3B / 255f, ei3A / 255f);
			break;
			}
		}
		
		/**
		 * A null or empty name means the shader is untextured.
		 */
		public boolean isTextured() {
			return textureName != null && textureName.length() != 0;
		}
	}
	
	class PKGOffset {
		Point3f offset;
		
		public PKGOffset(InputStream in) throws Exception {
			float x = CFloat.parseCFloat(in);
			float y = CFloat.parseCFloat(in);
			float z = CFloat.parseCFloat(in);
			offset = new Point3f(x,y,z);
		}
	}
	
	// Element counts: every counted element takes at least one byte of the
	// remaining stream, so a count beyond that cannot describe valid data.
	
	private static int checkCount(long count, InputStream in) throws IOException {
		// Since available() returns an int, any count that passes this check also fits in an int
		// without wrapping.
		if (count < 0 || count > in.available()) {
			throw new IOException("Invalid element count in PKG file: " + count);
		}
		return (int)count;
	}
	
	// Strings:
	// byte count + string + '\0'
	
	protected static String readString(InputStream in) throws IOException {
		int length = in.read();
		
		if (length == 0) {
			return "";
		}
		
		byte[] buf = new byte[length-1];
		int c = 0;
		int s = in.read();
		while (c < length && (s != 0) ) {
			buf[c++] = (byte)s;
			s = in.read();
		}
		
		return new String(buf);
	}
}
