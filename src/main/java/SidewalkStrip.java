/*
 * Builds a Java 3D shape for a raised strip along one side of a run of referenced vertices, laid
 * out as cross sections of 2, 4 or 6 references each. The constructor turns the layout code into a
 * step and hands over to build. build stores the vertex and reference lists that getPoint reads,
 * so they are set before any point is fetched. It then walks one reference pair per cross section
 * and fills two triangle strips in a single array: a vertical face from a chosen point up to a
 * copy lifted by SIDEWALK_HEIGHT, and a surface from that lifted copy to the pair's other point. A
 * texture map reference switches from shaded per-vertex colors to a newly built textured
 * appearance.
 */
import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;

public class SidewalkStrip extends Shape3D {

    // types
    public static final int
            STANDALONE = 0,
            ROAD = 1,
            DIVIDEDROAD = 2;

    // sidewalk height
    protected static final float SIDEWALK_HEIGHT = 0.15f;

    // references
    protected VertexList vertices;
    /**
     * Holds positions into vertices in strip order; getPoint resolves a position through this list
     * and then through vertices.
     */
    protected VertexRefList references;

    // constructor
    public SidewalkStrip(
            int how, boolean left,
            VertexList vertices, VertexRefList references,
            TextureStore ts, TextureMapRef tmr,
            Appearance app ) throws Exception {

        // capabilities
        setCapability(ALLOW_APPEARANCE_OVERRIDE_READ);
        // Read capabilities let other code query appearance, geometry and collision bounds once
        // the shape is live or compiled.
        setCapability(ALLOW_APPEARANCE_READ);
        setCapability(ALLOW_COLLISION_BOUNDS_READ);
        setCapability(ALLOW_GEOMETRY_READ);

        // how?
        int step = 2;
        // The step is the number of references per cross section, so a ROAD list of 12 references
        // yields 3 sections. Any how value other than the three constants keeps the default step
        // of 2, the same as STANDALONE.
        switch(how) {
            case STANDALONE:
                step = 2;
                break;
            case ROAD:
                step = 4;
                break;
            case DIVIDEDROAD:
                step = 6;
                break;
        }

        // build
        build(vertices, references, step, left, ts, tmr, app);
    }

    // build
    protected void build(
            VertexList vertices, VertexRefList references,
            int step, boolean left,
            TextureStore ts, TextureMapRef tmr,
            Appearance app ) throws Exception {

        // members
        this.vertices = vertices;
        this.references = references;

        // number of points
        int count = this.references.size();

        // number of cross sections
        int sides = count / step;
        // Integer division drops a trailing partial section: 9 references at step 4 give 2
        // sections. Fewer than 2 sections cannot form a quad, so construction fails with an
        // exception.
        if(sides < 2) throw new Exception("A sidewalk strip requires at least two cross sections");

        // build strip counts
        int stripCounts[] = new int[2];
        // Both strips share one array. Vertices 0 to sides*2-1 form the surface strip and sides*2
        // onward form the vertical face, which is why the array holds sides*2*2 vertices.
        stripCounts[0] = sides * 2;
        stripCounts[1] = sides * 2;

        // some vars
        Point3f p=null;
        Color3f clr=null, clr2=null;
        int start=0, cl=0, cr=0;
        float repeatLength=1.0f;
        TexCoord2f tl=null, tr=null;

        // figure out sides
        if(left) {
            // On the left the pair is the first two references of each section and offset 1 is the
            // raised point. On the right the pair starts at step-2 and offset 0 is raised. For
            // ROAD with step 4, left uses offsets 0 and 1, right uses 2 and 3.
            start = 0;
            cl = 1;
            cr = 0;
        }
        else {
            start = step-2;
            cl = 0;
            cr = 1;
        }

        // create or get a geometry
        TriangleStripArray geometry;
        // A texture map reference discards the supplied appearance and builds a white-lit,
        // back-face-culled textured one, so app is only read in the color branch.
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

            // texture coordinates
            tl = new TexCoord2f(1.0f, 0.0f);
            tr = new TexCoord2f(1.0f, 1.0f);

            // previous point, used for the texture distance
            p = getPoint(start+cl);

            // create
            geometry = new TriangleStripArray(sides * 2 * 2, TriangleStripArray.COORDINATES|TriangleStripArray.TEXTURE_COORDINATE_2, stripCounts);
        }
        else {

            // color
            clr = new Color3f();
            // This branch needs app to be non-null with coloring attributes set. Its color goes to
            // the surface, and a copy 0.1 lower per channel, with no clamping, goes to the
            // vertical face.
            app.getColoringAttributes().getColor(clr);
            clr2 = new Color3f(clr);
            clr2.x -= 0.1f;
            clr2.y -= 0.1f;
            clr2.z -= 0.1f;

            // create
            geometry = new TriangleStripArray(sides * 2 * 2, TriangleStripArray.COORDINATES|TriangleStripArray.COLOR_3, stripCounts);
        }

        // capabilities for read/write
        geometry.setCapability(TriangleStripArray.ALLOW_COLOR_READ);
        geometry.setCapability(TriangleStripArray.ALLOW_COORDINATE_READ);
        geometry.setCapability(TriangleStripArray.ALLOW_COUNT_READ);
        geometry.setCapability(TriangleStripArray.ALLOW_FORMAT_READ);
        geometry.setCapability(TriangleStripArray.ALLOW_NORMAL_READ);
        geometry.setCapability(TriangleStripArray.ALLOW_REF_DATA_READ);
        geometry.setCapability(TriangleStripArray.ALLOW_TEXCOORD_READ);

        // loop
        Point3f p1,p2,p3;
        // pt1 walks the surface strip from 0 and pe1 walks the face strip from sides*2, each
        // advancing by 2 per section.
        int pt1=0,pe1=sides*2;
        // start is 0 or step-2, both below step, and the loop stops before sides*step, so it makes
        // exactly sides passes, one per section.
        for(int c=start; c<sides*step; c+=step) {

            // get coords
            p1 = getPoint(c+cr);
            p2 = getPoint(c+cl);

            // raised copy of the curb point
            p3 = new Point3f(p2);
            p3.y += SIDEWALK_HEIGHT;

            // colors / textures
            if(tmr != null) {
                // u falls by distance over repeatLength. With raised points at z = 0, 3 and 5, u
                // goes 1, -2, -4, so the image repeats once per unit. Both face vertices take tl,
                // so the face samples only the v = 0 row.
                float dist = Math.abs(p2.distance(p));
                tl.x -= dist / repeatLength;
                tr.x = tl.x;
                p = p2;
                geometry.setTextureCoordinate(0, pe1, tl);
                geometry.setTextureCoordinate(0, pe1+1, tl);
                geometry.setTextureCoordinate(0, pt1, tl);
                geometry.setTextureCoordinate(0, pt1+1, tr);
            }
            else {
                geometry.setColor(pe1,clr2);
                geometry.setColor(pe1+1,clr2);
                geometry.setColor(pt1,clr);
                geometry.setColor(pt1+1,clr);
            }

            // add triangles
            geometry.setCoordinate(pe1, p2);
            geometry.setCoordinate(pe1+1, p3);
            geometry.setCoordinate(pt1, p3);
            geometry.setCoordinate(pt1+1, p1);

            // next
            pe1+=2;
            pt1+=2;
        }

        // add geometry
        setGeometry(geometry);

        // set appearance
        setAppearance(app);
    }

    // returns point
    protected Point3f getPoint(int index) {
        // This is a two-level lookup: the reference at index names the position in the vertex list
        // that supplies the point.
        VertexRef vr = references.referenceAt(index);
        return vertices.vertexAt(vr.getIndex()).toPoint3f();
    }
}
