import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Tools/Random terrain: generates a grid of buildings and flat blocks
 * with streets between them into Config's lists.
 */
public class RandomCityWizard extends JDialog implements ActionListener {
	/**
	 * The spinners bound the input: 1 to 50 blocks each way, and sizes of at least 1.
	 */
	protected JSpinner across = new JSpinner(new SpinnerNumberModel(5, 1, 50, 1));
	protected JSpinner along = new JSpinner(new SpinnerNumberModel(5, 1, 50, 1));
	protected JSpinner size = new JSpinner(new SpinnerNumberModel(40.0, 1.0, 1000.0, 1.0));
	protected JSpinner street = new JSpinner(new SpinnerNumberModel(12.0, 1.0, 100.0, 1.0));
	protected JSpinner highest = new JSpinner(new SpinnerNumberModel(60.0, 1.0, 1000.0, 1.0));
	
	protected Random random = new Random();
	protected VertexList vertices;
	protected Hashtable vertexIndices;
	protected HeightList heights;
	protected BlockList blocks;
	
	public RandomCityWizard(Frame owner) {
		super(owner, "Generate a random city", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		fields.add(new JLabel("Blocks across"));
		fields.add(across);
		fields.add(new JLabel("Blocks along"));
		fields.add(along);
		fields.add(new JLabel("Block size"));
		fields.add(size);
		fields.add(new JLabel("Street width"));
		fields.add(street);
		fields.add(new JLabel("Highest building"));
		fields.add(highest);
		JButton generate = new JButton("Generate");
		generate.addActionListener(this);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(generate, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			generate(((Number) across.getValue()).intValue(), ((Number) along.getValue()).intValue(),
				((Number) size.getValue()).floatValue(), ((Number) street.getValue()).floatValue(),
				((Number) highest.getValue()).floatValue());
			// The dialog closes only on success. On failure the message is shown and the dialog
			// stays open.
			dispose();
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "Random city: " + ex);
		}
	}
	
	/**
	 * Builds a new city into Config and rebuilds the terrain: rows of blocks
	 * along z, streets between the blocks of a row and between the rows.
	 */
	public void generate(int nAcross, int nAlong, float size, float street, float highest) throws IOException {
		vertices = new VertexList();
		vertexIndices = new Hashtable();
		heights = new HeightList();
		blocks = new BlockList();
		heights.add(new Height(0)); // ground
		// With size 40 and street 12, the blocks start at 0, 52, 104 and so on.
		float step = size + street;
		for (int j = 0; j < nAlong; j++) {
			float z = j * step;
			for (int i = 0; i < nAcross; i++) {
				float x = i * step;
				// corners in this order face up
				int[] p = { vertex(x, z), vertex(x, z + size), vertex(x + size, z + size), vertex(x + size, z) };
				// One block in four on average is flat.
				if (random.nextInt(4) == 0) {
					// flat triangle fan of 4 vertices, last attribute
					addBlock(p, new int[] { 0xb4, p[0], p[1], p[2], p[3] });
				} else {
					// four facades from the ground to the roof, then the roof fan (last)
					int h = heights.size();
					// For highest ≥ 3 the roof lies in [3, highest), e.g. 3 to 60 for the default.
					// Below 3 the height is exactly highest.
					heights.add(new Height(Math.min(3, highest) + random.nextFloat() * Math.max(0, highest - 3)));
					// Four facades of 7 words each plus a 6-word roof make 34 words.
					int[] words = new int[4 * 7 + 6];
					for (int k = 0; k < 4; k++) {
						int[] facade = { 0x5e, 0, h, 1, 1, p[k], p[(k + 1) % 4] };
						System.arraycopy(facade, 0, words, k * 7, 7);
					}
					int[] roof = { 0xe4, h, p[0], p[1], p[2], p[3] };
					System.arraycopy(roof, 0, words, 28, 6);
					addBlock(p, words);
				}
				// This is the street between this block and the next in the row, spanning the
				// block's z range.
				if (i < nAcross - 1) addStreet(x + size, z, x + step, z + size, false);
			}
			// The cross street runs to the far edge of the last block: 5 blocks of 40 with 12-wide
			// streets give 5 * 52 - 12 = 248.
			if (j < nAlong - 1) addStreet(0, z + size, nAcross * step - street, z + step, true);
		}
		
		// bounds of the vertices, which start at 0, 0, 0
		Dimensions d = new Dimensions();
		// Only x and z are widened; every generated vertex has y 0.
		for (int i = 0; i < vertices.size(); i++) {
			d.max.x = Math.max(d.max.x, vertices.vertexAt(i).x);
			d.max.z = Math.max(d.max.z, vertices.vertexAt(i).z);
		}
		
		TextureList textures = new TextureList();
		Config.setVertexList(vertices);
		Config.setHeightList(heights);
		Config.setTextureList(textures);
		Config.setBlockList(blocks);
		Config.setRoadList(new RoadList());
		Config.setDimensions(d);
		Config.unknown3 = 0;
		Config.setTerrainBlocks(vertices, heights, textures, blocks, null);
	}
	
	/**
	 * A street block from (x0, z0) to (x1, z1): a road strip of two sections
	 * running along x or z, each section sidewalk, road, road, sidewalk edge.
	 */
	protected void addStreet(float x0, float z0, float x1, float z1, boolean alongX) throws IOException {
		// Each sidewalk takes a fifth of the width: a 12-wide street has 2.4 on each side and 7.2
		// of road.
		float sidewalk = (alongX ? z1 - z0 : x1 - x0) / 5;
		float[] across = alongX ? new float[] { z0, z0 + sidewalk, z1 - sidewalk, z1 }
			: new float[] { x1, x1 - sidewalk, x0 + sidewalk, x0 };
		int[] words = new int[9];
		words[0] = 0x82; // road strip of 2 sections, last attribute
		for (int s = 0; s < 2; s++) {
			for (int k = 0; k < 4; k++) {
				words[1 + s * 4 + k] = alongX ? vertex(s == 0 ? x0 : x1, across[k]) : vertex(across[k], s == 0 ? z0 : z1);
			}
		}
		// The perimeter is the first section's first and last points, then the second section's
		// last and first, going around the strip.
		addBlock(new int[] { words[1], words[4], words[8], words[5] }, words);
	}
	
	/**
	 * Index of the ground vertex at x, z, added when new.
	 */
	protected int vertex(float x, float z) {
		Integer index = (Integer) vertexIndices.get(x + "," + z);
		if (index != null) return index.intValue();
		vertexIndices.put(x + "," + z, Integer.valueOf(vertices.size()));
		vertices.add(new Vertex3D(x, 0, z));
		return vertices.size() - 1;
	}
	
	/**
	 * Adds a block with the given perimeter whose attributes are a texture
	 * attribute (none) followed by the given words.
	 */
	protected void addBlock(int[] perimeter, int[] attributeWords) throws IOException {
		char[] words = new char[attributeWords.length + 2];
		words[0] = 0x50;
		words[1] = 0xffff;
		for (int i = 0; i < attributeWords.length; i++) words[i + 2] = (char) attributeWords[i];
		Block block = new Block();
		for (int i = 0; i < perimeter.length; i++) {
			// Every edge gets connecting block 0.
			block.getPerimeter().add(new PerimeterVertex((char) perimeter[i], (char) 0));
		}
		// These words are parsed as in PSDLFile: each attribute advances the offset by the length
		// of its own encoding.
		for (int offset = 0; offset < words.length; ) {
			BlockAttribute attribute = BlockAttribute.read(words, offset);
			block.getAttributes().add(attribute);
			offset += attribute.toWords().length;
		}
		blocks.add(block);
	}
}
