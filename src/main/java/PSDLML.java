// SKELETON
import java.io.IOException;
import java.util.Vector;
public class PSDLML {
	public PSDLML(PSDLFile psdlFile) {}
	public PSDLML(String file, Vector texturePath, float weldRange, ProgressWindow monitor) throws IOException {}
	public void write(String file) throws IOException {}
	public PSDLFile getPSDLFile() { return null; }
}
