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
 * A four-vertex wall between two referenced vertices, textured either by repeat counts or to match
 * its size.
 */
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
  
  /**
   * These kinds keep the bottom at the vertex heights and scale texture to the wall size.
   */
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

    setCapability (18);
    setCapability (14);
    setCapability (16);
    setCapability (12);
  }

  /**
   * Inverse keeps the base vertices at their own height and raises only the top to h0; otherwise
   * bottom goes to h0 and top to h1.
   */
  protected void createFacade(boolean inverse, boolean scaleTusToHeight)
  {
    int [] count = new int [] {4};
    // vertex format: coordinates and 2D texture coordinates
    TriangleStripArray 
      geometry = new TriangleStripArray(4,
                                        33,
                                        count);

    geometry.setCapability (2);
    geometry.setCapability (0);
    geometry.setCapability (8);
    geometry.setCapability (17);
    geometry.setCapability (4);
    geometry.setCapability (21);
    geometry.setCapability (6);

    Point3f [] vertex = new Point3f[4];
    
    vertex[0] = getPoint(0);
    vertex[1] = getPoint(1);
    // Copies, so changing the top does not move the bottom.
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
      vertex[2].y = h0;
      vertex[3].y = h0;
    }

    TexCoord2f [] texCoord = new TexCoord2f[4];
    
    if (scaleTusToHeight)
    {
      // Texture is scaled by the taller edge so it is not stretched. Example: edges 4 and 3 tall,
      // 8 wide gives maxu 2.
      float mtf = Math.max(  vertex[0].distance(vertex[2]), 
                             vertex[1].distance(vertex[3]));
      // A wall of zero height makes mtf zero and every coordinate here infinite or NaN.
      float maxu = (vertex[0].distance(vertex[1])) / mtf;
  
      // v counts from h0, so a vertex at h0 is at v 0.
      texCoord[0] = new TexCoord2f(0,    (vertex[0].y - h0) / mtf);
      texCoord[1] = new TexCoord2f(maxu, (vertex[1].y - h0) / mtf);
      texCoord[2] = new TexCoord2f(0,    (vertex[2].y - h0) / mtf);
      texCoord[3] = new TexCoord2f(maxu, (vertex[3].y - h0) / mtf);
    }
    else
    {
      texCoord[0] = new TexCoord2f(0, 0);
      texCoord[1] = new TexCoord2f(facadeAttribute.xRepeat, 0);
      texCoord[2] = new TexCoord2f(0, facadeAttribute.yRepeat);
      texCoord[3] = new TexCoord2f(facadeAttribute.xRepeat, facadeAttribute.yRepeat);
    }

    geometry.setCoordinate(0, vertex[0]);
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
    app.setCapability(8);
    app.setCapability(16);
    app.setCapability(0);
    app.setCapability(18);
    app.setCapability(14);
    app.setCapability(12);
    app.setCapability(4);
    app.setCapability(6);
    app.setCapability(2);
    app.setCapability(20);
    app.setCapability(10);
    PolygonAttributes polyAttrib = new PolygonAttributes();
    polyAttrib.setPolygonMode(PolygonAttributes.POLYGON_FILL);
    polyAttrib.setCullFace(1);
    app.setPolygonAttributes(polyAttrib);
    Material mat = new Material();
    mat.setCapability(0);
    mat.setDiffuseColor (new Color3f (1, 1, 1));
    mat.setAmbientColor (new Color3f (1, 1, 1));
    app.setMaterial (mat);
    ColoringAttributes colorAttrib = new ColoringAttributes();
    colorAttrib.setColor (new Color3f (1, 1, 1));
    app.setColoringAttributes(colorAttrib);

    // 0xffff marks a reference with no texture; the wall is then plain white.
    if (tmr != null && tmr.getIndex() != 0xffff)
      app.setTexture(Config.getTerrain().textureStore.getTexture(tmr));

    return app;
  }
}
