// SKELETON
import javax.swing.JInternalFrame;
public class TerrainView extends JInternalFrame {
	public TerrainView(String name) {}
}
