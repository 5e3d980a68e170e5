/*
 * Converts a city between an XML form and the in-memory PSDLFile. The reading constructor parses
 * the document, gathers each element kind in document order into the file's lists, converts number
 * errors to IOException, and then welds nearby vertices. write walks the same lists in the same
 * order and builds a DOM that is serialized with indentation. The position of each element in
 * document order becomes its index, which is what perimeter, attribute and road numbers refer to.
 */
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A city as XML (PSDL-ML). Reading welds vertices no farther apart than the welding range.
 */
public class PSDLML {
	/**
	 * The city that the reading constructor fills and write serializes.
	 */
	protected PSDLFile psdlFile;
	
	public PSDLML(PSDLFile psdlFile) {
		this.psdlFile = psdlFile;
	}
	
	public PSDLML(String file, Vector texturePath, float weldRange, ProgressWindow monitor) throws IOException {
		psdlFile = new PSDLFile();
		Element root;
		try {
			// Any parser or I/O failure is reported as a single IOException carrying the parser's
			// message.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Not a PSDL-ML file. (" + e.getMessage() + ")");
		}
		try {
			// getElementsByTagName searches every descendant in document order, so nesting does
			// not matter, only order.
			NodeList l = root.getElementsByTagName("VERTEX");
			for (int i = 0; i < l.getLength(); i++) {
				psdlFile.vertices.add(vertex((Element)l.item(i), "X", "Y", "Z"));
			}
			l = root.getElementsByTagName("HEIGHT");
			for (int i = 0; i < l.getLength(); i++) {
				psdlFile.heights.add(new Height(Float.parseFloat(((Element)l.item(i)).getAttribute("VALUE"))));
			}
			l = root.getElementsByTagName("TEXTURE");
			for (int i = 0; i < l.getLength(); i++) {
				psdlFile.textures.add(new TextureMap(((Element)l.item(i)).getAttribute("NAME"), texturePath));
			}
			l = root.getElementsByTagName("BLOCK");
			if (monitor != null) {
				monitor.setMinimum(0);
				monitor.setMaximum(l.getLength());
				monitor.setNote("Reading blocks");
			}
			for (int i = 0; i < l.getLength(); i++) {
				if (monitor != null) monitor.setProgress(i);
				psdlFile.blocks.add(block((Element)l.item(i)));
			}
			l = root.getElementsByTagName("UNKNOWN3");
			// UNKNOWN3 and DIMENSIONS are optional; only the first of each is used, and a missing
			// one leaves the default values.
			if (l.getLength() > 0) psdlFile.unknown3 = Integer.parseInt(((Element)l.item(0)).getAttribute("VALUE"));
			l = root.getElementsByTagName("DIMENSIONS");
			if (l.getLength() > 0) {
				psdlFile.dimensions.min = vertex((Element)l.item(0), "MINX", "MINY", "MINZ");
				psdlFile.dimensions.max = vertex((Element)l.item(0), "MAXX", "MAXY", "MAXZ");
			}
			l = root.getElementsByTagName("ROAD");
			for (int i = 0; i < l.getLength(); i++) {
				Element e = (Element)l.item(i);
				// BLOCKS holds decimal block indices separated by whitespace; an empty attribute
				// gives a road with no blocks.
				StringTokenizer st = new StringTokenizer(e.getAttribute("BLOCKS"));
				int[] b = new int[st.countTokens()];
				for (int j = 0; j < b.length; j++) {
					b[j] = Integer.parseInt(st.nextToken());
				}
				psdlFile.roads.add(new Road(Integer.parseInt(e.getAttribute("FLAGS")), b));
			}
		} catch (NumberFormatException e) {
			throw new IOException("Invalid number in PSDL-ML file. (" + e.getMessage() + ")");
		}
		// Welding runs after all blocks are read, so every reference it renumbers already exists.
		weld(weldRange, monitor);
	}
	
	protected static Vertex3D vertex(Element e, String x, String y, String z) {
		return new Vertex3D(Float.parseFloat(e.getAttribute(x)), Float.parseFloat(e.getAttribute(y)), Float.parseFloat(e.getAttribute(z)));
	}
	
	protected static Block block(Element e) throws IOException {
		Block block = new Block();
		NodeList l = e.getElementsByTagName("PERIMETER");
		for (int i = 0; i < l.getLength(); i++) {
			Element p = (Element)l.item(i);
			// VERTEX and BLOCK are decimal; the cast to char keeps the low 16 bits.
			block.getPerimeter().add(new PerimeterVertex((char)Integer.parseInt(p.getAttribute("VERTEX")),
				(char)Integer.parseInt(p.getAttribute("BLOCK"))));
		}
		l = e.getElementsByTagName("ATTRIBUTE");
		for (int i = 0; i < l.getLength(); i++) {
			// Each ATTRIBUTE holds hexadecimal words separated by whitespace, for example "50
			// ffff" is the two words 0x50 and 0xffff. One element may pack several attributes, and
			// decoding never crosses into the next element.
			StringTokenizer st = new StringTokenizer(l.item(i).getTextContent());
			char[] words = new char[st.countTokens()];
			for (int j = 0; j < words.length; j++) {
				words[j] = (char)Integer.parseInt(st.nextToken(), 16);
			}
			for (int p = 0; p < words.length; ) {
				BlockAttribute a = BlockAttribute.read(words, p);
				block.getAttributes().add(a);
				p += a.toWords().length;
			}
		}
		return block;
	}
	
	/**
	 * Vertices no farther apart than the range become the first of them; the vertex list keeps one
	 * of each group, in order, and every perimeter point and vertex reference is renumbered.
	 */
	protected void weld(float range, ProgressWindow monitor) {
		// Each vertex is compared against every vertex kept so far, so the work grows with the
		// product of the two counts. Comparing squared distances avoids a square root.
		VertexList vertices = psdlFile.vertices;
		VertexList kept = new VertexList();
		int[] map = new int[vertices.size()];
		if (monitor != null) {
			monitor.setMaximum(vertices.size());
			monitor.setNote("Welding vertices");
		}
		for (int i = 0; i < vertices.size(); i++) {
			if (monitor != null && i % 256 == 0) monitor.setProgress(i);
			Vertex3D v = vertices.vertexAt(i);
			map[i] = -1;
			for (int j = 0; j < kept.size() && map[i] < 0; j++) {
				Vertex3D k = kept.vertexAt(j);
				float dx = v.x - k.x, dy = v.y - k.y, dz = v.z - k.z;
				// A negative range turns welding off; a range of 0 merges only exact duplicates.
				// For example, with range 0.5, a vertex at (0.3, 0, 0) is 0.09 squared from a kept
				// (0, 0, 0), which is at most 0.25, so it maps to that vertex. The first match in
				// kept order wins.
				if (range >= 0 && dx * dx + dy * dy + dz * dz <= range * range) map[i] = j;
			}
			if (map[i] < 0) {
				map[i] = kept.size();
				kept.add(v);
			}
		}
		// The list is swapped first, and the old indices are then translated through map into
		// positions in the new list.
		psdlFile.vertices = kept;
		for (int i = 0; i < psdlFile.blocks.size(); i++) {
			Block block = psdlFile.blocks.blockAt(i);
			// A perimeter is a VertexRefList, so the same renumbering covers perimeter points.
			renumber(block.getPerimeter(), map);
			for (int j = 0; j < block.getAttributes().size(); j++) {
				renumber(PSDLFile.vertexRefs(block.getAttributes().attributeAt(j)), map);
			}
		}
	}
	
	protected static void renumber(VertexRefList refs, int[] map) {
		for (int i = 0; refs != null && i < refs.size(); i++) {
			VertexRef r = refs.referenceAt(i);
			// An index past the original vertex list is left unchanged instead of being mapped.
			if (r.getIndex() < map.length) r.setIndex(map[r.getIndex()]);
		}
	}
	
	public void write(String file) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("PSDL-ML");
			doc.appendChild(root);
			VertexList vertices = psdlFile.getVertices();
			for (int i = 0; i < vertices.size(); i++) {
				Vertex3D v = vertices.vertexAt(i);
				// Floats are written as Java decimal strings, which Float.parseFloat reads back to
				// the same value.
				root.appendChild(element(doc, "VERTEX", new String[] { "X", "" + v.x, "Y", "" + v.y, "Z", "" + v.z }));
			}
			HeightList heights = psdlFile.getHeights();
			for (int i = 0; i < heights.size(); i++) {
				root.appendChild(element(doc, "HEIGHT", new String[] { "VALUE", "" + heights.heightAt(i).getHeight() }));
			}
			TextureList textures = psdlFile.getTextures();
			for (int i = 0; i < textures.size(); i++) {
				root.appendChild(element(doc, "TEXTURE", new String[] { "NAME", textures.textureAt(i).getName() }));
			}
			BlockList blocks = psdlFile.getBlocks();
			for (int i = 0; i < blocks.size(); i++) {
				Element b = doc.createElement("BLOCK");
				PerimeterList perimeter = blocks.blockAt(i).getPerimeter();
				for (int j = 0; j < perimeter.size(); j++) {
					PerimeterVertex pv = perimeter.perimeterAt(j);
					b.appendChild(element(doc, "PERIMETER", new String[] { "VERTEX", "" + pv.getIndex(), "BLOCK", "" + pv.getConnectingBlock() }));
				}
				BlockAttributeList attributes = blocks.blockAt(i).getAttributes();
				for (int j = 0; j < attributes.size(); j++) {
					char[] w = attributes.attributeAt(j).toWords();
					String s = "";
					for (int k = 0; k < w.length; k++) {
						// Words are written as lowercase hex without padding, which matches the
						// base-16 parse in block.
						s += (k > 0 ? " " : "") + Integer.toHexString(w[k]);
					}
					Element a = doc.createElement("ATTRIBUTE");
					a.appendChild(doc.createTextNode(s));
					b.appendChild(a);
				}
				root.appendChild(b);
			}
			root.appendChild(element(doc, "UNKNOWN3", new String[] { "VALUE", "" + psdlFile.getUnknown3() }));
			Vertex3D min = psdlFile.getDimensions().min, max = psdlFile.getDimensions().max;
			root.appendChild(element(doc, "DIMENSIONS", new String[] { "MINX", "" + min.x, "MINY", "" + min.y, "MINZ", "" + min.z,
				"MAXX", "" + max.x, "MAXY", "" + max.y, "MAXZ", "" + max.z }));
			RoadList roads = psdlFile.getRoads();
			for (int i = 0; i < roads.size(); i++) {
				int[] b = roads.roadAt(i).getBlocks();
				String s = "";
				for (int j = 0; j < b.length; j++) {
					s += (j > 0 ? " " : "") + b[j];
				}
				root.appendChild(element(doc, "ROAD", new String[] { "FLAGS", "" + roads.roadAt(i).getFlags(), "BLOCKS", s }));
			}
			// Any failure while building or serializing the document, including one from the
			// transformer, is reported as a single IOException.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(new File(file)));
		} catch (Exception e) {
			throw new IOException("Could not write PSDL-ML: " + e);
		}
	}
	
	// An element with attributes given as name, value pairs
	protected static Element element(Document doc, String name, String[] attributes) {
		Element e = doc.createElement(name);
		for (int i = 0; i < attributes.length; i += 2) {
			e.setAttribute(attributes[i], attributes[i + 1]);
		}
		return e;
	}
	
	public PSDLFile getPSDLFile() {
		return psdlFile;
	}
}
