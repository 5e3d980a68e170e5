/*
 * Caches packages by name, loading each one on first request; getPKGNode wraps the package's
 * cached shared group in a new Link, so one rendered group can appear at many places in the scene.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.media.j3d.Link;
import javax.media.j3d.Node;

public class PKGStore extends Hashtable {
	public Node getPKGNode(String pkgName, int lod, int paintJob, 
						   Vector pkgPath, TextureStore textureStore, Vector texturePath)
				throws Exception {
		PKG pkg = getPKG(pkgName, pkgPath);
		return new Link(pkg.render(lod, paintJob, textureStore, texturePath));
	}
	
	public PKG getPKG(String pkgName, Vector pkgPath) throws Exception {
		PKG pkg = (PKG)get(pkgName);
		
		if (pkg == null) {
			pkg = new PKG(pkgName, pkgPath);
			put(pkgName, pkg);
		}
		
		return pkg;
	}
}
