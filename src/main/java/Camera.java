// SKELETON
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
public class Camera extends BranchGroup {
	public Camera(Canvas3D canvas) {}
}
