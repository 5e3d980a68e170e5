/*
 * Shows a modal dialog that edits the texture and geometry search paths and the terrain's drawing,
 * colouring, lighting and overlay settings. The constructor copies the current values from Config
 * and the terrain into the controls. Pressing a button calls actionPerformed: OK first runs apply,
 * which writes every control back, saves the options and redraws the terrain. Either button then
 * disposes the dialog. The helpers join and split convert between a Vector of folder names and a
 * single text line.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * File|Options: the texture and geometry paths and the terrain's drawing options. OK applies and
 * saves them; Cancel leaves everything as it was.
 */
public class OptionDialog extends JDialog implements ActionListener {
	// Paths are edited as folders joined by File.pathSeparator
	protected JTextField texturePath = new JTextField(30);
	protected JTextField geometryPath = new JTextField(30);
	/**
	 * The selected index is used directly as the mode number in both directions, so the position
	 * of each name in Terrain's name arrays must equal the mode it stands for.
	 */
	protected JComboBox drawing = new JComboBox(Terrain.drawingNames);
	protected JComboBox colouring = new JComboBox(Terrain.colouringNames);
	protected JComboBox lighting = new JComboBox(Terrain.lightingNames);
	protected JCheckBox showBlockIndices = new JCheckBox("Show block indices");
	protected JCheckBox renderBlockAttributes = new JCheckBox("Render block attributes");
	protected JCheckBox showINST = new JCheckBox("Show INST");
	protected JButton ok = new JButton("OK");
	protected JButton cancel = new JButton("Cancel");

	public OptionDialog(Frame owner) {
		// The third argument makes the dialog modal, so showing it blocks input to the owner until
		// a button disposes it.
		super(owner, "Options", true);
		// The controls are filled from the state at construction time, so a dialog built earlier
		// and shown later can display stale values.
		Terrain terrain = Config.getTerrain();
		texturePath.setText(join(Config.texturePath));
		geometryPath.setText(join(Config.geometryPath));
		drawing.setSelectedIndex(terrain.getDrawingMode());
		colouring.setSelectedIndex(terrain.getColouringMode());
		lighting.setSelectedIndex(terrain.getLightingMode());
		showBlockIndices.setSelected(terrain.getShowBlockIndices());
		renderBlockAttributes.setSelected(terrain.getRenderBlockAttributes());
		showINST.setSelected(terrain.getShowINST());

		// Zero rows with two columns lets the grid grow to any number of rows; the three check
		// boxes fill cells in pairs, so the last one starts a new row by itself.
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("Texture path"));
		fields.add(texturePath);
		fields.add(new JLabel("Geometry path"));
		fields.add(geometryPath);
		fields.add(new JLabel("Drawing"));
		fields.add(drawing);
		fields.add(new JLabel("Colouring"));
		fields.add(colouring);
		fields.add(new JLabel("Lighting"));
		fields.add(lighting);
		fields.add(showBlockIndices);
		fields.add(renderBlockAttributes);
		fields.add(showINST);

		JPanel buttons = new JPanel();
		ok.addActionListener(this);
		cancel.addActionListener(this);
		buttons.add(ok);
		buttons.add(cancel);

		this.getContentPane().add(fields, BorderLayout.CENTER);
		this.getContentPane().add(buttons, BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e) {
		// Only OK applies; Cancel and any other source fall through to dispose, leaving Config and
		// the terrain unchanged.
		if (e.getSource() == ok) apply();
		this.dispose();
	}

	/**
	 * Hands the dialog's values to Config and the terrain, saves the options and redraws.
	 */
	protected void apply() {
		// Both Config vectors are refilled before the terrain settings change and before redraw,
		// so the redraw already sees the new folders.
		split(texturePath.getText(), Config.texturePath);
		split(geometryPath.getText(), Config.geometryPath);
		Terrain terrain = Config.getTerrain();
		terrain.setDrawingMode(drawing.getSelectedIndex());
		terrain.setColouringMode(colouring.getSelectedIndex());
		terrain.setLightingMode(lighting.getSelectedIndex());
		terrain.setShowBlockIndices(showBlockIndices.isSelected());
		terrain.setRenderBlockAttributes(renderBlockAttributes.isSelected());
		terrain.setShowINST(showINST.isSelected());
		// Saving comes after every value has been handed over, so the saved options hold the new
		// paths and modes.
		Config.saveOptions();
		terrain.redraw();
	}

	/**
	 * Builds the text with the platform separator between entries, for example two folders "a" and
	 * "b" become "a:b" on Unix and "a;b" on Windows; an empty vector gives an empty string.
	 */
	protected static String join(Vector path) {
		String s = "";
		for (int i = 0; i < path.size(); i++) {
			if (i > 0) s += File.pathSeparator;
			s += path.elementAt(i);
		}
		return s;
	}

	// Refills the path in place, so that texture maps holding it see the new folders
	protected static void split(String s, Vector path) {
		// Clearing first means an empty or blank text leaves an empty path.
		path.clear();
		// The tokenizer skips empty tokens between repeated separators, and the trim and length
		// test drop entries made only of spaces, so " a :: b " on Unix gives exactly "a" and "b".
		StringTokenizer st = new StringTokenizer(s, File.pathSeparator);
		while (st.hasMoreTokens()) {
			String dir = st.nextToken().trim();
			if (dir.length() > 0) path.add(dir);
		}
	}
}
