/*
 * Builds one road segment as a single 12-vertex triangle strip from eight vertex references
 * starting at start, where each strip step pairs reference i with i+4. Four points are also used
 * raised by SIDEWALK_HEIGHT, and the middle band is coloured darker than the rest. getPoint
 * resolves each reference through the stored reference and vertex lists.
 */
import javax.media.j3d.Appearance;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

public class RoadSection
  extends Shape3D
{
  protected static final float SIDEWALK_HEIGHT = 0.15f;
  
  protected VertexList vertices;
  protected VertexRefList references;
  
  public RoadSection (VertexList vertices, VertexRefList references,
      int start, Appearance app) throws Exception
  {
    super();
    setCapability (ALLOW_APPEARANCE_OVERRIDE_READ);
    setCapability (ALLOW_APPEARANCE_READ);
    setCapability (ALLOW_COLLISION_BOUNDS_READ);
    setCapability (ALLOW_GEOMETRY_READ);
    
    this.vertices = vertices;
    this.references = references;
    
    // E.g. 10 references with start 3 leave only 7 and throw.
    if (references.size() - start < 8)
      throw new Exception ("A road section requires eight vertices");
    
    Color3f
      baseColor = new Color3f(),
      darkerColor;
    // The appearance must carry ColoringAttributes; its colour becomes the base colour.
    app.getColoringAttributes().getColor (baseColor);
    darkerColor = new Color3f (baseColor);
    // Each channel drops by 0.1, e.g. 0.5 becomes 0.4; channels under 0.1 go negative.
    darkerColor.x -= 0.1f;
    darkerColor.y -= 0.1f;
    darkerColor.z -= 0.1f;

    final int [] ONE_STRIP_WITH_TWELVE_VERTICES = new int [] {12};

    // vertex format: coordinates and RGB colours
    TriangleStripArray geometry = new TriangleStripArray (12,
      TriangleStripArray.COORDINATES | TriangleStripArray.COLOR_3,
      ONE_STRIP_WITH_TWELVE_VERTICES);
    geometry.setCapability (TriangleStripArray.ALLOW_COLOR_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_COORDINATE_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_COUNT_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_FORMAT_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_NORMAL_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_REF_DATA_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_TEXCOORD_READ);
    // Strip order, pairing reference i with i+4: 3/7, 2/6 raised, 2/6, 1/5, 1/5 raised, 0/4.
    geometry.setCoordinate (0, getPoint (3 + start));
    geometry.setCoordinate (1, getPoint (7 + start));
    Point3f point;
    
    point = getPoint (2 + start);
    geometry.setCoordinate (4, point);
    // setCoordinate copies the point, so raising it afterwards leaves vertex 4 at ground level and
    // puts the raised copy in vertex 2; the same holds for 5/3, 6/8 and 7/9.
    point.y += SIDEWALK_HEIGHT;
    geometry.setCoordinate (2, point);
    point = getPoint (6 + start);
    geometry.setCoordinate (5, point);
    point.y += SIDEWALK_HEIGHT;
    geometry.setCoordinate (3, point);
    point = getPoint (1 + start);
    geometry.setCoordinate (6, point);
    point.y += SIDEWALK_HEIGHT;
    geometry.setCoordinate (8, point);
    point = getPoint (5 + start);
    geometry.setCoordinate (7, point);
    point.y += SIDEWALK_HEIGHT;
    geometry.setCoordinate (9, point);

    geometry.setCoordinate (10, getPoint (0 + start));
    geometry.setCoordinate (11, getPoint (4 + start));

    geometry.setColor (0, baseColor);
    geometry.setColor (1, baseColor);
    geometry.setColor (2, baseColor);
    geometry.setColor (3, baseColor);
    // Vertices 4 to 7, the band between the unraised 2/6 and 1/5 pairs, get the darker colour.
    geometry.setColor (4, darkerColor);
    geometry.setColor (5, darkerColor);
    geometry.setColor (6, darkerColor);
    geometry.setColor (7, darkerColor);
    geometry.setColor (8, baseColor);
    geometry.setColor (9, baseColor);
    geometry.setColor (10, baseColor);
    geometry.setColor (11, baseColor);
    setGeometry (geometry);
  }
  
  protected Point3f getPoint (int index)
  {
    // Maps a section index to its VertexRef, then to a point from the vertex list.
    VertexRef vertexRef = references.referenceAt (index);
    return vertices.vertexAt (vertexRef.getIndex()).toPoint3f();
  }
}
