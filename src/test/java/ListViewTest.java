/*
 * Opens each list view through MainWindow's View menu on lists set in Config, checking rows, the
 * detail lists a selected row fills, how a new list reaches open views, vertex markers, and the
 * row menu's add, insert and delete items.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The list views, opened from the View menu on lists set in Config.
 */
public class ListViewTest {
	static MainWindow mw;
	
	@BeforeClass
	public static void start() {
		Config.mainWindow = mw = new MainWindow();
	}
	
	@AfterClass
	public static void stop() {
		mw.dispose();
	}
	
	// Opens a view from the View menu and returns it
	static ListView open(int command, Vector views) {
		// The view just opened is the last one in its Config vector.
		mw.actionPerformed(new ActionEvent(mw, 0, "" + command));
		return (ListView)views.lastElement();
	}
	
	static Block block(int points) {
		Block b = new Block();
		for (int i = 0; i < points; i++) {
			// Perimeter point i refers to vertex i, so a block has points 0 up to points - 1.
			b.getPerimeter().add(new PerimeterVertex((char)i, (char)0));
		}
		return b;
	}
	
	@Test(timeout = 30000)
	public void blockAndINSTLists() throws Exception {
		BlockList blocks = new BlockList();
		Block b = block(3);
		b.getAttributes().add(BlockAttribute.read(new char[] {0x50, 0xffff}, 0)); // texture: none
		b.getINSTList().add(new INSTSimpleComponent(0x80, "tree", 1, 0, new Vertex3D(1, 2, 3)));
		blocks.add(block(4));
		// b is row 1, after a plain four-point block at row 0.
		blocks.add(b);
		Config.setBlockList(blocks);
		BlockListView view = (BlockListView)open(MainWindow.MENU_BLOCK_LIST, Config.blockListViews);
		INSTBlockListView inst = (INSTBlockListView)open(MainWindow.MENU_INST_LIST, Config.instBlockListViews);
		assertEquals(2, view.jTable.getRowCount());
		// Column 1 holds the block object itself.
		assertSame(b, view.jTable.getValueAt(1, 1));
		// Selecting row 1 fills the perimeter and attribute lists with b's three points and one
		// attribute.
		view.jTable.setRowSelectionInterval(1, 1);
		assertEquals(3, view.perimeter.getModel().getSize());
		assertEquals(1, view.attributes.getModel().getSize());
		assertEquals(2, inst.jTable.getRowCount());
		inst.jTable.setRowSelectionInterval(1, 1);
		assertEquals(1, inst.components.getModel().getSize());
		// Row 0's block has no INST components, so the list empties again.
		inst.jTable.setRowSelectionInterval(0, 0);
		assertEquals(0, inst.components.getModel().getSize());
		// A newly opened city reaches both views
		BlockList other = new BlockList();
		other.add(block(1));
		Config.setBlockList(other);
		assertEquals(1, view.jTable.getRowCount());
		assertSame(other, inst.getList());
	}
	
	@Test(timeout = 30000)
	public void vertexListMarksSelection() {
		VertexList vertices = new VertexList();
		for (int i = 0; i < 3; i++) {
			vertices.add(new Vertex3D(i, 0, i));
		}
		Config.setBlockList(new BlockList());
		Config.setVertexList(vertices);
		// The refresh comes after both lists are set; selecting rows 1 and 2 then leaves two
		// markers.
		mw.actionPerformed(new ActionEvent(mw, 0, "" + MainWindow.MENU_REFRESH_BLOCKS));
		ListView view = open(MainWindow.MENU_VERTEX_LIST, Config.vertexListViews);
		assertEquals(3, view.jTable.getRowCount());
		view.jTable.setRowSelectionInterval(1, 2);
		assertEquals(2, Config.getTerrain().markers.numChildren());
	}
	
	@Test(timeout = 30000)
	public void textureHeightAndRoadLists() {
		TextureList textures = new TextureList();
		textures.add(new TextureMap("grass", Config.texturePath));
		HeightList heights = new HeightList();
		heights.add(new Height(1));
		heights.add(new Height(2.5f));
		RoadList roads = new RoadList();
		roads.add(new Road(1, new int[] {2, 3}));
		Config.setTextureList(textures);
		Config.setHeightList(heights);
		Config.setRoadList(roads);
		// Column 1 holds the entry; its text is the texture name here and "2.5" for the second
		// height below.
		assertEquals("grass", open(MainWindow.MENU_TEXTURE_LIST, Config.textureListViews).jTable.getValueAt(0, 1).toString());
		ListView view = open(MainWindow.MENU_HEIGHT_LIST, Config.heightListViews);
		assertEquals(2, view.jTable.getRowCount());
		assertEquals("2.5", view.jTable.getValueAt(1, 1).toString());
		// The row shows the same Road object, not a copy.
		assertSame(roads.get(0), open(MainWindow.MENU_ROAD_LIST, Config.roadListViews).jTable.getValueAt(0, 1));
	}
	
	// Clicks one of the four row items of the view's menu
	static void click(ListView view, int item) {
		((JMenuItem)view.menu.getComponent(item)).doClick();
	}
	
	@Test(timeout = 30000)
	public void rowMenu() {
		HeightList heights = new HeightList();
		Height a = new Height(1), b = new Height(2);
		heights.add(a);
		heights.add(b);
		Config.setHeightList(heights);
		// Menu items 0 to 3 append, insert at the selected row, insert after it, and delete the
		// selected rows.
		ListView view = open(MainWindow.MENU_HEIGHT_LIST, Config.heightListViews);
		click(view, 0); // at the end: a b new
		assertEquals(3, heights.size());
		assertSame(b, heights.get(1));
		view.jTable.setRowSelectionInterval(1, 1);
		click(view, 1); // at row 1: a new b new
		assertSame(a, heights.get(0));
		assertSame(b, heights.get(2));
		view.jTable.setRowSelectionInterval(0, 0);
		click(view, 2); // after row 0: a new new b new
		assertSame(a, heights.get(0));
		assertSame(b, heights.get(3));
		// A row added by the menu starts at height 0.
		assertEquals(0, heights.heightAt(1).getHeight(), 0);
		// Rows 1 to 3 are new, new and b, so b is deleted with them.
		view.jTable.setRowSelectionInterval(1, 3);
		click(view, 3); // a new
		assertEquals(2, heights.size());
		assertSame(a, heights.get(0));
		assertFalse(heights.contains(b));
		// The table follows the list, now two rows.
		assertEquals(2, view.jTable.getRowCount());
	}
}
