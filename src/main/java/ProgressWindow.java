/*
 * Shows a non-modal window with a text note and a progress bar. Long tasks report to it through
 * setNote, setMinimum, setMaximum and setProgress, which pass values straight to the label and the
 * bar. Because the window ignores its close button, only close() removes it.
 */
import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A small non-modal window with a note and a progress bar, shown while a long task runs.
 */
public class ProgressWindow extends JDialog {
	protected JLabel note = new JLabel(" ");
	protected JProgressBar bar = new JProgressBar();

	public ProgressWindow(Frame owner, String title) {
		super(owner, title, false);
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(note, BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		this.setContentPane(panel);
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setSize(300, 90);
		this.setLocationRelativeTo(owner);
	}

	public void open() {
		this.setVisible(true);
	}

	public void close() {
		this.dispose();
	}

	public void setMinimum(int m) {
		bar.setMinimum(m);
	}

	public void setMaximum(int m) {
		bar.setMaximum(m);
	}

	public void setNote(String note) {
		this.note.setText(note);
	}

	public void setProgress(int p) {
		bar.setValue(p);
	}
}
