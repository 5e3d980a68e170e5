import java.awt.BorderLayout;

import javax.media.j3d.Canvas3D;
import javax.swing.JInternalFrame;

import com.sun.j3d.utils.universe.SimpleUniverse;

/**
 * An internal frame showing the terrain in 3D through its own camera.
 */
public class TerrainView extends JInternalFrame {
	protected Canvas3D canvas;
	protected Camera camera;
	
	public TerrainView(String name) {
		// Resizable, closable, maximizable and iconifiable.
		super(name, true, true, true, true);
		canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
		getContentPane().add(canvas, BorderLayout.CENTER);
		// The camera draws into this frame's canvas once the shared terrain has it.
		camera = new Camera(canvas);
		Config.getTerrain().addCamera(camera);
	}
}
