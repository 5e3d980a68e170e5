// SKELETON
import java.awt.Frame;
public class ProgressWindow {
	public ProgressWindow(Frame owner, String title) {}
	public void open() {}
	public void close() {}
	public void setMinimum(int m) {}
	public void setMaximum(int m) {}
	public void setNote(String note) {}
	public void setProgress(int p) {}
}
