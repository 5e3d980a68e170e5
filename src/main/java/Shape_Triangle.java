/*
 * Wraps one textured triangle in a Java 3D group: the constructor writes three points into a
 * TriangleArray with corner texture coordinates (0,0), (1,0) and (1,1), then attaches an
 * appearance from getAppearance.
 */
import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;

public class Shape_Triangle extends BranchGroup
{
	/**
	 * Only points[0] to points[2] are read, and their order sets the winding that back-face
	 * culling keeps or drops.
	 */
	public Shape_Triangle(Point3f[] points, TextureMapRef textureRef)
	{
		setCapability(ALLOW_CHILDREN_READ);

		TriangleArray shape = new TriangleArray(3, TriangleArray.COORDINATES | TriangleArray.TEXTURE_COORDINATE_2);

		shape.setCoordinate(0, points[0]);
		shape.setTextureCoordinate(0, 0, new TexCoord2f(0.0f,0.0f));
		shape.setCoordinate(1, points[1]);
		shape.setTextureCoordinate(0, 1, new TexCoord2f(1.0f,0.0f));
		shape.setCoordinate(2, points[2]);
		shape.setTextureCoordinate(0, 2, new TexCoord2f(1.0f,1.0f));

		// add it to the group
		Shape3D shape3d = new Shape3D(shape);
		shape3d.setAppearance(getAppearance(textureRef));
		addChild(shape3d);
	}
	
	/**
	 * Same filled, back-culled, white setup as the road sections but with no read capabilities on
	 * the appearance; a null textureRef leaves it untextured.
	 */
	protected Appearance getAppearance(TextureMapRef textureRef)
	{
		Appearance ap = new Appearance();

		PolygonAttributes pa = new PolygonAttributes();
		pa.setPolygonMode(PolygonAttributes.POLYGON_FILL);
		pa.setCullFace(PolygonAttributes.CULL_BACK);
		ap.setPolygonAttributes(pa);

		Material mat = new Material();
		mat.setCapability(Material.ALLOW_COMPONENT_READ);
		mat.setDiffuseColor(new Color3f(1.0f, 1.0f, 1.0f));
		mat.setAmbientColor(new Color3f(1.0f, 1.0f, 1.0f));
		ap.setMaterial(mat);

		ColoringAttributes ca = new ColoringAttributes();
		ca.setColor(new Color3f(1.0f,1.0f,1.0f));
		ap.setColoringAttributes(ca);

		// 65535 marks a missing texture
		if(textureRef != null && textureRef.getIndex() != 65535)
			ap.setTexture(Config.getTerrain().textureStore.getTexture(textureRef));

		return ap;
	}

}
