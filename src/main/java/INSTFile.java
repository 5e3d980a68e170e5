// SKELETON
import java.io.IOException;
public class INSTFile {
	public INSTFile() {}
	public INSTFile(String file, BlockList blocks, INSTList all, ProgressWindow monitor) throws IOException {}
	public void addComponents(INSTList list) {}
	public void write(String file) throws IOException {}
}
