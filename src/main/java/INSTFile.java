import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;

/**
 * An INST file: for each block in order, the PKG models placed on it.
 */
public class INSTFile {
	// One INSTList per block
	protected Vector lists = new Vector();
	
	public INSTFile() {
	}
	
	/**
	 * Reads the file and gives each block its components; a file with fewer sections than blocks
	 * leaves the other blocks empty. all, when not null, also receives every component read.
	 */
	public INSTFile(String file, BlockList blocks, INSTList all, ProgressWindow monitor) throws IOException {
		// The whole file is read into memory, so available() gives the bytes still unread.
		InputStream in = new ByteArrayInputStream(Files.readAllBytes(new File(file).toPath()));
		if (monitor != null) {
			monitor.setMinimum(0);
			monitor.setMaximum(blocks.size());
			monitor.setNote("Reading INST");
		}
		for (int i = 0; i < blocks.size(); i++) {
			if (monitor != null) monitor.setProgress(i);
			INSTList list = new INSTList();
			// Once the data runs out, each block left gets an empty list.
			long n = in.available() == 0 ? 0 : PSDLFile.count(in, 23);
			for (int j = 0; j < n; j++) {
				INSTComponent c = readComponent(in);
				list.add(c);
				if (all != null) all.add(c);
			}
			// Lists are kept in block order, so write emits one section per block.
			blocks.blockAt(i).setINSTList(list);
			addComponents(list);
		}
	}
	
	protected static INSTComponent readComponent(InputStream in) throws IOException {
		int flags = UShort.parseUShort(in).getCharValue();
		String name = PSDLFile.readName(in);
		// Bit 7 picks the form: scale, angle and origo, or three axes and origo.
		if ((flags & 0x80) != 0) {
			float scale = CFloat.parseCFloat(in);
			float angle = CFloat.parseCFloat(in);
			return new INSTSimpleComponent(flags, name, scale, angle, PSDLFile.readVertex(in));
		}
		Vertex3D x = PSDLFile.readVertex(in);
		Vertex3D y = PSDLFile.readVertex(in);
		Vertex3D z = PSDLFile.readVertex(in);
		return new INSTCoordinateSystemComponent(flags, name, x, y, z, PSDLFile.readVertex(in));
	}
	
	// Adds one block's components; called once per block in list order
	public void addComponents(INSTList list) {
		// Order matters: sections carry no block index and are matched to blocks by position.
		lists.add(list);
	}
	
	public void write(String file) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			for (int i = 0; i < lists.size(); i++) {
				INSTList list = (INSTList)lists.elementAt(i);
				// Each section starts with its component count.
				ULong.writeULong(out, list.size());
				for (int j = 0; j < list.size(); j++) {
					INSTComponent c = list.componentAt(j);
					UShort.writeUShort(out, c.getUnknown());
					PSDLFile.writeName(out, c.getPKGName());
					// The same bit 7 test as readComponent; with bit 7 set, the component must be
					// an INSTSimpleComponent, or the cast fails.
					if (c.getType() == 128) {
						INSTSimpleComponent s = (INSTSimpleComponent)c;
						CFloat.writeCFloat(out, s.getScale());
						CFloat.writeCFloat(out, s.getAngle());
						PSDLFile.writeVertex(out, s.getOrigo());
					} else {
						INSTCoordinateSystemComponent s = (INSTCoordinateSystemComponent)c;
						PSDLFile.writeVertex(out, s.getXAxis());
						PSDLFile.writeVertex(out, s.getYAxis());
						PSDLFile.writeVertex(out, s.getZAxis());
						PSDLFile.writeVertex(out, s.getOrigo());
					}
				}
			}
		} finally {
			// Closed even when a write fails.
			out.close();
		}
	}
}
