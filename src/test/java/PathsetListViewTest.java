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
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * The pathset list (job 20): a pathset file opened from the view's menu shows its paths and points,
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
			assertEquals(1, ((Group)((Group)group.getChild(group.numChildren() - 1)).getChild(0)).numChildren());
			pathView.name.setText("street");
			pathView.name.postActionEvent();
			assertEquals("street", ((Path)paths.getList().get(0)).getName());
		} finally {
			// Its PKG models exist nowhere, so the terrain would complain of it in later tests
			Config.getPathsetList().remove(pathset);
			mw.dispose();
		}
	}
}
