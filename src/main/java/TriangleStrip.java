/*
 * Builds a Java 3D shape holding one triangle strip from references taken two at a time, each pair
 * being one cross section. The constructor stores the vertex and reference lists that getPoint
 * reads and checks there are at least two pairs. It then either builds a textured appearance with
 * a texture-coordinate geometry, or keeps the given appearance with a coordinates-only geometry.
 * Each pass writes the pair's second point, then its first, into consecutive strip slots. The
 * texture coordinate along the strip accumulates from the distance travelled.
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

/**
    A triangle strip built from pairs of referenced vertices,
    optionally textured.
 */

public class TriangleStrip extends Shape3D  {

    // types
    public static final int STANDALONE = 0;

    // references
    protected VertexList vertices;
    /**
     * Holds positions into vertices, read in pairs by getPoint.
     */
    protected VertexRefList references;

    // constructor
    public TriangleStrip(
            VertexList vertices, VertexRefList references,
            TextureStore ts, TextureMapRef tmr,
            boolean up,
            Appearance app) throws Exception {

        // capabilities
        setCapability(ALLOW_APPEARANCE_OVERRIDE_READ);
        setCapability(ALLOW_APPEARANCE_READ);
        setCapability(ALLOW_COLLISION_BOUNDS_READ);
        setCapability(ALLOW_GEOMETRY_READ);

        // vars
        int step = 2;

        // Both lists must be set here, before getPoint is first called further down.
        this.vertices = vertices;
        this.references = references;

        // some vars
        Point3f p=null;
        // c1 and c2 are offsets within a pair: the point at c1 is written first and drives the
        // texture distance, the point at c2 second. A c1 of -1 selects the pair's midpoint
        // instead.
        int start=0, c1=1, c2=0;
        float repeatLength=1.0f;
        TexCoord2f tl=null, tr=null;
        int pe1=0;

        // number of points
        int count = this.references.size();

        // number of cross sections
        int sides = count / step;
        // Pairs come from integer division, so 5 references make 2 pairs and the fifth is ignored.
        // Fewer than 4 references throw.
        if(sides < 2) throw new Exception("A triangle strip requires at least two cross sections");

        // build strip counts
        int stripCounts[] = new int[1];
        // One strip of sides*2 vertices, two per pair.
        stripCounts[0] = sides * 2;

        // create or get a geometry
        TriangleStripArray geometry;
        // With a texture map reference the supplied appearance is discarded. Without one, the
        // geometry has no per-vertex colors, so shading comes entirely from app.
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

            // figure out sides
            if(up) {

                // create texture coords
                tl = new TexCoord2f(0.0f, 1.0f);
                // With up, u is 0 on the first-written point and 1 on the second, and v runs along
                // the strip from 1. Otherwise v is 0 and 1 across the strip and u runs along it
                // from 1.
                tr = new TexCoord2f(1.0f, 1.0f);
            }
            else {

                // create texture coords
                tl = new TexCoord2f(1.0f, 0.0f);
                tr = new TexCoord2f(1.0f, 1.0f);
            }

            // previous point, used for the texture distance
            p = getPoint(start+c1);

            // create
            geometry = new TriangleStripArray(sides * 2, TriangleStripArray.COORDINATES|TriangleStripArray.TEXTURE_COORDINATE_2, stripCounts);
        }
        else {

            // create
            geometry = new TriangleStripArray(sides * 2, TriangleStripArray.COORDINATES, stripCounts);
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
        Point3f p1,p2;
        // start is 0 and step is 2, so c visits 0, 2, … up to 2*(sides-1), one pass per pair.
        for(int c=start; c<sides*step; c+=step) {

            // get coords
            p1 = getPoint(c+c2);
            if(c1 == -1) {
                // midpoint of the pair
                Point3f p0 = getPoint(c);
                Point3f p3 = getPoint(c+1);
                p2 = new Point3f();
                // This is the average of the pair's two points; (0,0,0) and (4,2,0) give (2,1,0).
                p2.x = (p0.x + p3.x) / 2.0f;
                p2.y = (p0.y + p3.y) / 2.0f;
                p2.z = (p0.z + p3.z) / 2.0f;
            }
            else
                p2 = getPoint(c+c1);

            // colors / textures
            if(tmr != null) {
                // The along-strip coordinate falls by distance over repeatLength. p2 points at z =
                // 0, 2 and 7 give 1, -1 and -6, so the image repeats every unit.
                float dist = Math.abs(p2.distance(p));

                if(up) {
                    tl.y -= dist / repeatLength;
                    tr.y = tl.y;
                }
                else {
                    tl.x -= dist / repeatLength;
                    tr.x = tl.x;
                }
                p = p2;
                // tl goes on p2 and tr on p1, matching the coordinate order written below.
                geometry.setTextureCoordinate(0, pe1, tl);
                geometry.setTextureCoordinate(0, pe1+1, tr);
            }

            // add triangles
            geometry.setCoordinate(pe1, p2);
            // Writing p2 before p1 in every pair sets the winding of each triangle, which decides
            // what back-face culling removes under the textured appearance.
            geometry.setCoordinate(pe1+1, p1);

            // next
            pe1+=2;
        }

        // add geometry
        setGeometry(geometry);

        // set appearance
        setAppearance(app);
    }

    // returns point
    protected Point3f getPoint(int index) {
        // The reference at index names the position in the vertex list that supplies the point.
        VertexRef vr = references.referenceAt(index);
        return vertices.vertexAt(vr.getIndex()).toPoint3f();
    }
}
