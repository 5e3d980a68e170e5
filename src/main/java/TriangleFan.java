/*
 * Builds a Java 3D shape from one polygon outlined by referenced vertices, triangulated and
 * regrouped into strips by the Java 3D geometry utilities. The four constructors differ only in
 * which optional inputs they pass to build. They supply null for a missing height list, height
 * reference, texture store or texture map reference. build sets the appearance and can flatten
 * every point to one looked-up height. It then computes planar texture coordinates from x and z,
 * and hands points, one contour and texture coordinates to GeometryInfo before stripifying.
 */
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.Stripifier;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

// a triangle fan object

public class TriangleFan extends Shape3D {

    // constructor
    public TriangleFan(VertexList vl, VertexRefList vrl, Appearance app) throws Exception {
        // Plain polygon with the given appearance, kept at each vertex's own height.
        build(vl, vrl, null, null, null, null, app);
    }

    // constructor
    public TriangleFan(VertexList vl, VertexRefList vrl, TextureStore ts, TextureMapRef tmr, Appearance app) throws Exception {
        build(vl, vrl, null, null, ts, tmr, app);
    }

    // constructor
    public TriangleFan(
            VertexList vl, VertexRefList vrl, HeightList hl, HeightRef hf,
            Appearance app ) throws Exception {
        // Flattens the polygon to the height named by hf, without a texture.
        build(vl, vrl, hl, hf, null, null, app);
    }

    // constructor
    public TriangleFan(
            VertexList vl, VertexRefList vrl, HeightList hl, HeightRef hf,
            TextureStore ts, TextureMapRef tmr,
            Appearance app ) throws Exception {
        build(vl, vrl, hl, hf, ts, tmr, app);
    }

    // build it
    protected void build(
            VertexList vl, VertexRefList vrl, HeightList hl, HeightRef hf,
            TextureStore ts, TextureMapRef tmr,
            Appearance app ) throws Exception {

        // capabilities
        setCapability(ALLOW_APPEARANCE_OVERRIDE_READ);
        setCapability(ALLOW_APPEARANCE_READ);
        setCapability(ALLOW_COLLISION_BOUNDS_READ);
        setCapability(ALLOW_GEOMETRY_READ);

        // how many points
        int count = vrl.size();
        // Fewer than three references cannot enclose an area. The exception leaves capabilities
        // set but no appearance or geometry.
        if(count < 3) throw new Exception("A triangle fan needs at least three vertices");

        // A texture map reference replaces the supplied appearance with a white, back-face-culled
        // textured one, and ts must then be non-null. If the store returns null, the appearance
        // carries no texture.
        if(tmr != null) {

            // new appearance
            app = new Appearance();

            // set capabilities
            app.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
            app.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
            app.setCapability(Appearance.ALLOW_MATERIAL_READ);
            app.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
            app.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
            app.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
            app.setCapability(Appearance.ALLOW_TEXGEN_READ);
            app.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
            app.setCapability(Appearance.ALLOW_TEXTURE_READ);
            app.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
            app.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);

            // set polygon attributes
            PolygonAttributes pa = new PolygonAttributes();
            pa.setPolygonMode(PolygonAttributes.POLYGON_FILL);
            pa.setCullFace(PolygonAttributes.CULL_BACK);
            app.setPolygonAttributes(pa);

            // set material
            Material mtl = new Material();
            mtl.setCapability(Material.ALLOW_COMPONENT_READ);
            mtl.setDiffuseColor(new Color3f(1.0f, 1.0f, 1.0f));
            mtl.setAmbientColor(new Color3f(1.0f, 1.0f, 1.0f));
            app.setMaterial(mtl);

            // set coloring attributes
            ColoringAttributes ca = new ColoringAttributes();
            ca.setColor(new Color3f(1.0f, 1.0f, 1.0f));
            app.setColoringAttributes(ca);

            // texture
            app.setTexture(ts.getTexture(tmr));
        }

        // set appearance
        setAppearance(app);

        // height of the fan
        float ym = 0f;

        // get height of section
        if(hf != null)
            ym = hl.heightAt(hf.getIndex()).getHeight();

        // Create info object
        GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        // When hf is set, hl must be non-null, and ym holds the height that replaces every point's
        // y below; otherwise points keep their own heights. One set of two-component texture
        // coordinates is declared here, before any are supplied.
        gi.setTextureCoordinateParams(1, 2);

        // alloc arrays
        Point3f[] pts = new Point3f[count];
        float ft[] = new float[count*2];
        // One polygon of count vertices with a single contour, that is, an outline without holes.
        int stripCounts[] = {count};
        int contourCounts[] = {1};
        int tc = 0;

        // transform vertices to points
        for(int cc=0;cc<count;cc++) {

            // transform vertices to points
            pts[cc] = vl.vertexAt(vrl.referenceAt(cc).getIndex()).toPoint3f();

            // shift y
            if(hf != null)
                pts[cc].y = ym;

            // texture coordinates relative to the first point
            float u = (pts[0].x-pts[cc].x) / 10.0f;
            // Texture coordinates are the x and z offsets from the first point divided by 10. The
            // first point maps to (0, 0), and a point 20 lower in x and 5 lower in z maps to (2,
            // 0.5). y plays no part.
            float v = (pts[0].z-pts[cc].z) / 10.0f;

            // add coords
            ft[tc++] = u;
            ft[tc++] = v;
        }

        // set to object stuff
        gi.setCoordinates(pts);
        // The coordinates are filled whether or not a texture was set.
        gi.setTextureCoordinates(0, ft);
        gi.setStripCounts(stripCounts);
        gi.setContourCounts(contourCounts);

        // stripify
        Stripifier strip = new Stripifier();
        // The stripifier triangulates the polygon and regroups the triangles into strips inside
        // gi, so getGeometryArray returns the stripped form.
        strip.stripify(gi);

        // Get array
        GeometryArray geom = gi.getGeometryArray();

        // set capabilities
        geom.setCapability(GeometryArray.ALLOW_COLOR_READ);
        geom.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
        geom.setCapability(GeometryArray.ALLOW_COUNT_READ);
        geom.setCapability(GeometryArray.ALLOW_FORMAT_READ);
        geom.setCapability(GeometryArray.ALLOW_NORMAL_READ);
        geom.setCapability(GeometryArray.ALLOW_REF_DATA_READ);
        geom.setCapability(GeometryArray.ALLOW_TEXCOORD_READ);

        // Connect to this
        setGeometry(geom);
    }
}
