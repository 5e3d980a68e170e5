import java.util.Vector;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Light;
import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.Transform3D;
import javax.media.j3d.View;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.ViewingPlatform;

/**
 * A viewpoint on the terrain: view platform, view on a canvas,
 * mouse navigation and lights. Terrain.addCamera makes it live.
 */
public class Camera extends BranchGroup {
	// lights of every camera so far; only the newest camera's are on, so
	// several views do not add up their light
	protected static Vector lights = new Vector();
	
	protected View view = new View();
	protected ViewingPlatform platform = new ViewingPlatform();
	
	public Camera(Canvas3D canvas) {
		// bounds of the city's vertices
		Point3d min = new Point3d(0, 0, 0), max = new Point3d(0, 0, 0);
		VertexList vl = Config.getVertexList();
		for (int i = 0; i < vl.size(); i++) {
			Vertex3D v = vl.vertexAt(i);
			// The first vertex seeds both bounds; with no vertices they stay at the origin.
			if (i == 0) { min.set(v.x, v.y, v.z); max.set(min); }
			min.set(Math.min(min.x, v.x), Math.min(min.y, v.y), Math.min(min.z, v.z));
			max.set(Math.max(max.x, v.x), Math.max(max.y, v.y), Math.max(max.z, v.z));
		}
		Point3d centre = new Point3d();
		centre.interpolate(min, max, 0.5);
		// Half the diagonal, but at least 50, so an empty or tiny city still gets usable clip
		// distances and speeds.
		double r = Math.max(min.distance(max) / 2, 50);
		// A huge radius so the behaviour and lights act everywhere, not just near the city.
		BoundingSphere bounds = new BoundingSphere(centre, 1e9);
		
		// view on the canvas, clip distances holding the whole city
		view.setPhysicalBody(new PhysicalBody());
		view.setPhysicalEnvironment(new PhysicalEnvironment());
		view.setFrontClipPolicy(View.VIRTUAL_EYE);
		view.setBackClipPolicy(View.VIRTUAL_EYE);
		// Front at a hundredth and back at 20 times the radius; r = 100 gives 1 and 2000.
		view.setFrontClipDistance(r / 100);
		view.setBackClipDistance(r * 20);
		view.addCanvas3D(canvas);
		view.attachViewPlatform(platform.getViewPlatform());
		
		// start above the city, looking at its centre
		Transform3D t = new Transform3D();
		// The eye is 2r above and 1.5r in front of the centre.
		t.lookAt(new Point3d(centre.x, centre.y + 2 * r, centre.z + 1.5 * r), centre, new Vector3d(0, 1, 0));
		// lookAt gives the view transform; its inverse places the platform.
		t.invert();
		platform.getViewPlatformTransform().setTransform(t);
		
		// mouse: left drag turns, right drag moves, wheel or middle drag zooms
		OrbitBehavior orbit = new OrbitBehavior(canvas,
			OrbitBehavior.REVERSE_ROTATE | OrbitBehavior.REVERSE_TRANSLATE | OrbitBehavior.PROPORTIONAL_ZOOM);
		orbit.setSchedulingBounds(bounds);
		orbit.setRotationCenter(centre);
		orbit.setTransFactors(r / 5, r / 5);
		orbit.setZoomFactor(0.2);
		platform.setViewPlatformBehavior(orbit);
		addChild(platform);
		
		// lights
		for (int i = 0; i < lights.size(); i++) ((Light) lights.elementAt(i)).setEnable(false);
		boolean lit = Config.getTerrain().getLightingMode() == Terrain.LIGHTING_LIT;
		// Unlit mode has only a full ambient light, so colours show unshaded.
		float a = lit ? 0.4F : 1F;
		addLight(new AmbientLight(new Color3f(a, a, a)), bounds);
		if (lit) {
			addLight(new DirectionalLight(new Color3f(0.8F, 0.8F, 0.8F), new Vector3f(-0.5F, -1, -0.3F)), bounds);
		}
	}
	
	protected void addLight(Light light, BoundingSphere bounds) {
		// Set before the light goes live, so later cameras can still switch it off.
		light.setCapability(Light.ALLOW_STATE_WRITE);
		light.setInfluencingBounds(bounds);
		lights.add(light);
		addChild(light);
	}
}
