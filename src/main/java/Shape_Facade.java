/*
 * Builds a single textured quad, a four-vertex triangle strip, from the first two vertex
 * references of a facade attribute and heights from the global height list. Each constructor calls
 * initialize before createFacade, since createFacade reads the stored attribute and texture
 * reference. The AttributeFacade constructor raises the quad from h0 to h1 and tiles the texture
 * by the repeat counts. The Attribute009c and Attribute001c constructors span from the vertices'
 * own height to h0 and scale texture coordinates by the quad's size.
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

public class
Shape_Facade
extends Shape3D
{
  AttributeFacade facadeAttribute;
  TextureAttribute textureAttribute;
  TextureMapRef baseTexture;

  public Shape_Facade(AttributeFacade f, TextureAttribute t)
  {
    initialize(f, t);
    createFacade(false, false);
  }
  
  public Shape_Facade(Attribute009c a009c, TextureAttribute t)
  {
    initialize(a009c, t);
    createFacade(true, true);
  }
  
  public Shape_Facade(Attribute001c a001c, TextureAttribute t)
  {
    initialize(a001c, t);
    createFacade(true, true);
  }
  
  protected void initialize(AttributeFacade f, TextureAttribute t)
  {
    facadeAttribute = f;
    textureAttribute = t;

    baseTexture = textureAttribute.ref;

    setCapability (ALLOW_APPEARANCE_OVERRIDE_READ);
    setCapability (ALLOW_APPEARANCE_READ);
    setCapability (ALLOW_COLLISION_BOUNDS_READ);
    setCapability (ALLOW_GEOMETRY_READ);
  }

  protected void createFacade(boolean inverse, boolean scaleTusToHeight)
  {
    int [] count = new int [] {4};
    // vertex format: coordinates and 2D texture coordinates
    TriangleStripArray 
      geometry = new TriangleStripArray(4,
                                        TriangleStripArray.COORDINATES | TriangleStripArray.TEXTURE_COORDINATE_2,
                                        count);

    geometry.setCapability (TriangleStripArray.ALLOW_COLOR_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_COORDINATE_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_COUNT_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_FORMAT_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_NORMAL_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_REF_DATA_READ);
    geometry.setCapability (TriangleStripArray.ALLOW_TEXCOORD_READ);

    Point3f [] vertex = new Point3f[4];
    
    vertex[0] = getPoint(0);
    vertex[1] = getPoint(1);
    // Copies, so vertices 2 and 3 can take heights other than those of 0 and 1.
    vertex[2] = new Point3f(vertex[0]);
    vertex[3] = new Point3f(vertex[1]);

    float h0 = getHeight(facadeAttribute.h0);
    float h1 = getHeight(facadeAttribute.h1);

    if (! inverse)
    {
      vertex[0].y = h0;
      vertex[1].y = h0;
      vertex[2].y = h1;
      vertex[3].y = h1;
    }
    else
    {
      // Vertices 0 and 1 keep their own heights and only 2 and 3 move to h0; h1 is not used here.
      vertex[2].y = h0;
      vertex[3].y = h0;
    }

    TexCoord2f [] texCoord = new TexCoord2f[4];
    
    if (scaleTusToHeight)
    {
      // mtf is the longer of the two vertical edges; u runs over the distance from vertex 0 to
      // vertex 1 and v over the height above h0, both divided by mtf, so one texture unit spans
      // mtf in both directions. E.g. vertices at y 10, 4 apart, with h0 0: mtf 10, maxu 0.4, v 1
      // at the top and 0 at h0. Equal heights make mtf zero, and the divisions then give NaN or
      // infinity.
      float mtf = Math.max(  vertex[0].distance(vertex[2]), 
                             vertex[1].distance(vertex[3]));
      float maxu = (vertex[0].distance(vertex[1])) / mtf;
  
      texCoord[0] = new TexCoord2f(0,    (vertex[0].y - h0) / mtf);
      texCoord[1] = new TexCoord2f(maxu, (vertex[1].y - h0) / mtf);
      texCoord[2] = new TexCoord2f(0,    (vertex[2].y - h0) / mtf);
      texCoord[3] = new TexCoord2f(maxu, (vertex[3].y - h0) / mtf);
    }
    else
    {
      texCoord[0] = new TexCoord2f(0, 0);
      // The texture repeats xRepeat times across the quad and yRepeat times up it.
      texCoord[1] = new TexCoord2f(facadeAttribute.xRepeat, 0);
      texCoord[2] = new TexCoord2f(0, facadeAttribute.yRepeat);
      texCoord[3] = new TexCoord2f(facadeAttribute.xRepeat, facadeAttribute.yRepeat);
    }

    geometry.setCoordinate(0, vertex[0]);
    // Texture coordinate set 0 receives each vertex's coordinates.
    geometry.setTextureCoordinate(0,0, texCoord[0]);
    geometry.setCoordinate(1, vertex[1]);
    geometry.setTextureCoordinate(0,1, texCoord[1]);
    geometry.setCoordinate(2, vertex[2]);
    geometry.setTextureCoordinate(0,2, texCoord[2]);
    geometry.setCoordinate(3, vertex[3]);
    geometry.setTextureCoordinate(0,3, texCoord[3]);

    setGeometry (geometry);
    setAppearance (getAppearance(baseTexture));
  }

  protected Point3f getPoint(int index)
  {
    VertexRef vertexRef = facadeAttribute.vertexrefs.referenceAt(index);
    return Config.getVertexList().getVertex(vertexRef).toPoint3f();
  }

  protected float getHeight(HeightRef heightRef)
  {
    return Config.getHeightList().heightAt(heightRef.getIndex()).getHeight();
  }

  protected Appearance getAppearance (TextureMapRef tmr)
  {
    Appearance app = new Appearance();
    // Read capabilities let the appearance be queried after the scene goes live.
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
    PolygonAttributes polyAttrib = new PolygonAttributes();
    polyAttrib.setPolygonMode(PolygonAttributes.POLYGON_FILL);
    // Back faces are culled, so the strip's vertex order decides which side of the quad is drawn.
    polyAttrib.setCullFace(PolygonAttributes.CULL_BACK);
    app.setPolygonAttributes(polyAttrib);
    Material mat = new Material();
    mat.setCapability(Material.ALLOW_COMPONENT_READ);
    mat.setDiffuseColor (new Color3f (1, 1, 1));
    mat.setAmbientColor (new Color3f (1, 1, 1));
    app.setMaterial (mat);
    ColoringAttributes colorAttrib = new ColoringAttributes();
    colorAttrib.setColor (new Color3f (1, 1, 1));
    app.setColoringAttributes(colorAttrib);

    // Without a texture reference, or with index 0xffff, no texture is set and only these white
    // settings apply.
    if (tmr != null && tmr.getIndex() != 0xffff)
      app.setTexture(Config.getTerrain().textureStore.getTexture(tmr));

    return app;
  }
}
