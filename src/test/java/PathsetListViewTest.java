import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.media.j3d.Group;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JMenuItem;
import javax.vecmath.Vector3f;

import org.junit.Test;

/**
 * The pathset list: a pathset file opened from the view's menu shows its paths and points,
 * Refresh blocks places their models, and a name typed into the path view renames the path.
 */
public class PathsetListViewTest {
	@Test(timeout = 30000)
	public void openPathset() throws Exception {
		File f = File.createTempFile("paths", ".pth");
		f.deleteOnExit();
		// One path "box" of two points, little-endian
		ByteBuffer b = ByteBuffer.allocate(88).order(ByteOrder.LITTLE_ENDIAN);
		b.put("PTH1".getBytes()).putInt(1).putInt(7);
		b.put(Arrays.copyOf("box".getBytes(), 32)).putInt(2).putInt(0);
		b.putInt(0).putFloat(1).putFloat(2).putFloat(3).putInt(5).putFloat(4).putFloat(5).putFloat(6);
		b.put((byte)1).put((byte)4).putShort((short)0);
		FileOutputStream out = new FileOutputStream(f);
		out.write(b.array());
		out.close();
		
		MainWindow mw = new MainWindow();
		Config.mainWindow = mw;
		mw.actionPerformed(new ActionEvent(mw, 0, "" + MainWindow.MENU_PATHSET_LIST));
		PathsetListView view = (PathsetListView)Config.pathsetListViews.lastElement();
		// A file dialog that answers with the file without showing itself
		view.openFileChooser = new FileDialog(mw) {
			public void show() {}
		};
		view.openFileChooser.setDirectory(f.getParent() + File.separator);
		view.openFileChooser.setFile(f.getName());
		((JMenuItem)view.menu.getComponent(4)).doClick();
		// The opened pathset is appended as the last row.
		int row = view.jTable.getRowCount() - 1;
		Pathset pathset = (Pathset)view.jTable.getValueAt(row, 1);
		try {
			assertEquals(7, pathset.getUnknown0());
		
			view.jTable.setRowSelectionInterval(row, row);
			PathListView paths = ((PathsetView)view.getDataView()).pathListView;
			assertEquals(1, paths.jTable.getRowCount());
			paths.jTable.setRowSelectionInterval(0, 0);
			PathView pathView = (PathView)paths.getDataView();
			assertEquals("box", pathView.name.getText());
			assertEquals(2, pathView.points.jTable.getRowCount());
			assertEquals("5, 4.0, 5.0, 6.0", pathView.points.jTable.getValueAt(1, 1).toString());
			// Refresh blocks places the path's PKG model on its one segment
			File dir = Files.createTempDirectory("geometry").toFile();
			PSDLJobsTest.box(dir);
			Config.geometryPath.add(dir.getPath());
			mw.actionPerformed(new ActionEvent(mw, 0, "" + MainWindow.MENU_REFRESH_BLOCKS));
			Config.geometryPath.remove(dir.getPath());
			Group group = Config.getTerrain().pathsetGroup;
			// The last child is this pathset's group, and its first child holds the one model
			// placed on the one segment.
			assertEquals(1, ((Group)((Group)group.getChild(group.numChildren() - 1)).getChild(0)).numChildren());
			pathView.name.setText("street");
			pathView.name.postActionEvent();
			assertEquals("street", ((Path)paths.getList().get(0)).getName());
			// The type and Unknown3 edits reach the path too
			pathView.type.setSelectedIndex(2);
			// The text is read as hex: "8000" gives 0x8000.
			pathView.unknown3.setText("8000");
			pathView.unknown3.postActionEvent();
			assertEquals(2, ((Path)paths.getList().get(0)).getType());
			assertEquals(0x8000, ((Path)paths.getList().get(0)).getUnknown3());
		} finally {
			// Its PKG models exist nowhere, so the terrain would complain of it in later tests
			Config.getPathsetList().remove(pathset);
			mw.dispose();
		}
	}

	@Test(timeout = 30000)
	public void modelsFollowEachSegment() throws Exception {
		// A line strip with spacing 3 over two segments of length 10, turning from (-x, -z) to (+x, -z)
		Path path = new Path();
		path.setName("box");
		path.setType(Path.TYPE_LINESTRIP);
		path.setSpacing(3f);
		// Both segments have length 10: the first goes along (-0.6, -0.8), the second along (0.6,
		// -0.8).
		float[][] points = { {0, 0, 0}, {-6, 0, -8}, {0, 0, -16} };
		for (int i = 0; i < points.length; i++) {
			PathPoint p = new PathPoint();
			p.setPoint(new Vertex3D(points[i][0], points[i][1], points[i][2]));
			path.getPoints().add(p);
		}
		Pathset pathset = new Pathset();
		pathset.addPath(path);
		File dir = Files.createTempDirectory("geometry").toFile();
		PSDLJobsTest.box(dir);
		Config.geometryPath.add(dir.getPath());
		Group group;
		try {
			// The finally keeps the geometry path clean even if building fails.
			group = Config.getTerrain().createPathObject(pathset);
		} finally {
			Config.geometryPath.remove(dir.getPath());
		}
		// The first three models lie on the first segment, and child 3 starts the second.
		assertEquals(6, group.numChildren());
		Vector3f[] at = new Vector3f[6];
		Vector3f[] axis = new Vector3f[6];
		for (int i = 0; i < 6; i++) {
			Transform3D t = new Transform3D();
			((TransformGroup)group.getChild(i)).getTransform(t);
			at[i] = new Vector3f();
			t.get(at[i]);
			axis[i] = new Vector3f(1, 0, 0);
			t.transform(axis[i]);
		}
		// One spacing apart along the first segment, at the same height
		for (int i = 0; i < 3; i++) {
			// Steps of 3 along (-0.6, -0.8) give (-1.8, -2.4) each.
			assertEquals(-1.8f * i, at[i].x, 1e-4);
			assertEquals(-2.4f * i, at[i].z, 1e-4);
			assertEquals(at[0].y, at[i].y, 1e-4);
		}
		// Each segment turns its models by the direction's full-turn angle
		assertEquals(-0.6f, axis[0].x, 1e-4);
		assertEquals(0.8f, axis[0].z, 1e-4);
		assertEquals(0.6f, axis[3].x, 1e-4);
		assertEquals(0.8f, axis[3].z, 1e-4);
	}
}
