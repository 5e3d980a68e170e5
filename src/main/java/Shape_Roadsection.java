/*
 * Builds a Java 3D group of textured triangle strips for one road piece from a list of vertex
 * references, where column k of section s is reference s*nVertsPerSection+k. Each constructor sets
 * the section width (2, 4 or 6 columns) and the left and right Offset columns. It then calls
 * initialize, which must come before the builders because they read nSections, roadAttribute and
 * baseTexture. getSidewalk, getDrivingLane and getDivider walk the sections in order and fetch
 * points through getPoint. They advance a texture u coordinate by distance along the road and wrap
 * their strips in Shape3D nodes whose appearance comes from getAppearance.
 */
import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3f;

/**
 * Children are added in road order from left to right: left sidewalk, left lane, divider, right
 * lane, right sidewalk, with whichever of these the constructor builds.
 */
public class Shape_Roadsection extends BranchGroup
{
	/**
	 * Supplies the vertex references and the section count; getDivider casts it to Attribute00c0,
	 * and only the Attribute00c0 constructor calls getDivider.
	 */
	RoadAttribute roadAttribute;
	/**
	 * Number of cross-sections along the road; each strip gets two vertices per section, so a
	 * strip holds nSections*2 vertices.
	 */
	int nSections;
	/**
	 * Stride between sections in the reference list: 2, 4 or 6 depending on the constructor.
	 */
	int nVertsPerSection;
	/**
	 * Texture for the driving lanes; the sidewalk takes the next index in the texture list.
	 */
	TextureMapRef baseTexture;

	/**
	 * Column indexes inside one section for one side of the road. order picks which vertex of each
	 * pair is written first, which flips the triangle winding that CULL_BACK in getAppearance
	 * depends on.
	 */
	class Offset
	{
		public boolean order;
		public int sidewalkOuter;
		public int roadOuter;
		public int roadInner;
	}
	/**
	 * The constructors fill the columns and initialize fills the order flags, so both must run
	 * before any builder.
	 */
	protected Offset left = new Offset();
	protected Offset right = new Offset();

	/**
	 * Single lane with two columns per section: column 1 is the outer edge and column 0 the inner
	 * edge, and only the right side is built.
	 */
	public Shape_Roadsection(Attribute0090 attribute, TextureAttribute textureAttribute, Attribute004b roadSettings)
	{
		nVertsPerSection = 2;

		right.roadOuter = 1;
		right.roadInner = 0;
		
		initialize(attribute, textureAttribute, roadSettings);
		addChild(getDrivingLane(right));
	}

	/**
	 * Undivided road with sidewalks: columns 0 and 3 are the sidewalk edges and 1 and 2 the road
	 * edges. The negative inner columns make each lane end at the midpoint of columns 1 and 2, so
	 * both lanes meet on the centre line.
	 */
	public Shape_Roadsection(Attribute0080 attribute, TextureAttribute textureAttribute, Attribute004b roadSettings)
	{
		nVertsPerSection = 4;

		left.sidewalkOuter = 0;
		left.roadOuter = 1;
		left.roadInner = -2;
		right.sidewalkOuter = 3;
		right.roadOuter = 2;
		right.roadInner = -1;

		initialize(attribute, textureAttribute, roadSettings);
		addChild(getSidewalk(left));
		addChild(getDrivingLane(left));
		addChild(getDrivingLane(right));
		addChild(getSidewalk(right));
	}

	/**
	 * Divided road: columns 2 and 3 are the lanes' inner edges, and getDivider fills the space
	 * between them.
	 */
	public Shape_Roadsection(Attribute00c0 attribute, TextureAttribute textureAttribute, Attribute004b roadSettings)
	{
		nVertsPerSection = 6;

		left.sidewalkOuter = 0;
		left.roadOuter = 1;
		left.roadInner = 2;
		right.sidewalkOuter = 5;
		right.roadOuter = 4;
		right.roadInner = 3;

		initialize(attribute, textureAttribute, roadSettings);
		addChild(getSidewalk(left));
		addChild(getDrivingLane(left));
		addChild(getDivider(left, right));
		addChild(getDrivingLane(right));
		addChild(getSidewalk(right));
	}

	/**
	 * left is written with order false and right with order true, so the two sides, whose inner
	 * and outer columns run in opposite directions across the road, are wound alike.
	 */
	protected void initialize(RoadAttribute attribute, TextureAttribute textureAttribute, Attribute004b roadSettings)
	{
		setCapability(ALLOW_CHILDREN_READ);

		roadAttribute = attribute;
		nSections = roadAttribute.nSections();
		baseTexture = textureAttribute.ref;

		left.order = false;
		right.order = true;
	}

	protected Shape3D getSidewalk(Offset offset)
	{
		// When the sidewalk's outer column references the same vertex as the road edge, the
		// sidewalk has no width, so no shape is built.
		if(roadAttribute.vertexrefs.referenceAt(offset.roadOuter).getIndex() == roadAttribute.vertexrefs.referenceAt(offset.sidewalkOuter).getIndex())
		{
			// degenerate
			return null;
		}

		// Two strips: strip 0 is the walking surface and strip 1 the curb face below it. For
		// example, with nSections 3 there are 12 vertices and strip 1 starts at index 6.
		int[] stripCounts = {nSections*2, nSections*2};
		TriangleStripArray shape = new TriangleStripArray(2*nSections*2, TriangleStripArray.COORDINATES | TriangleStripArray.TEXTURE_COORDINATE_2, stripCounts);
		// Read capabilities let other code inspect the geometry after the scene is compiled or
		// live.
		shape.setCapability(TriangleStripArray.ALLOW_COLOR_READ);
		shape.setCapability(TriangleStripArray.ALLOW_COORDINATE_READ);
		shape.setCapability(TriangleStripArray.ALLOW_COUNT_READ);
		shape.setCapability(TriangleStripArray.ALLOW_FORMAT_READ);
		shape.setCapability(TriangleStripArray.ALLOW_NORMAL_READ);
		shape.setCapability(TriangleStripArray.ALLOW_REF_DATA_READ);
		shape.setCapability(TriangleStripArray.ALLOW_TEXCOORD_READ);

		int section = 0;
		int index = 0; // for strip 0
		int index1 = nSections*2; // for strip 1
		// Null on the first section, so u stays at 1 there.
		Point3f prevSidewalk = null;
		// v is 0 on the road side and 1 at the outer sidewalk edge, and both share the u that
		// grows along the road.
		TexCoord2f tex0 = new TexCoord2f(1.0f,0.0f);
		TexCoord2f tex1 = new TexCoord2f(1.0f,1.0f);

		for(section = 0; section < nSections; section++)
		{
			Point3f road = getPoint(section*nVertsPerSection+offset.roadOuter);
			Point3f sidewalk0 = getPoint(section*nVertsPerSection+offset.roadOuter);
			Point3f sidewalk1 = getPoint(section*nVertsPerSection+offset.sidewalkOuter);
			// Lifts the inner edge of the walking surface 0.15 above the road edge, which forms
			// the curb; the outer sidewalk edge keeps its own height.
			sidewalk0.y += 0.15;

			if(prevSidewalk != null)
			{
				// u advances by the distance along the outer edge divided by the sidewalk width,
				// which keeps the texture square: a width of 2 and a step of 3 add 1.5.
				float l1 = sidewalk1.distance(sidewalk0);
				float l0 = sidewalk1.distance(prevSidewalk);
				tex0.x += l0/l1;
				tex1.x = tex0.x;
			}

			// With order false each pair goes into the same two slots swapped, which reverses the
			// winding for the left side.
			if(offset.order)
			{
				shape.setCoordinate(index, sidewalk0);
				shape.setTextureCoordinate(0, index, tex0);
				shape.setCoordinate(index+1, sidewalk1);
				shape.setTextureCoordinate(0, index+1, tex1);

				// The curb's road point and raised point both get tex0, so the curb face samples
				// only the v=0 row of the texture.
				shape.setCoordinate(index1, road);
				shape.setTextureCoordinate(0,index1, tex0);
				shape.setCoordinate(index1+1, sidewalk0);
				shape.setTextureCoordinate(0,index1+1, tex0);
			}
			else
			{
				shape.setCoordinate(index+1, sidewalk0);
				shape.setTextureCoordinate(0,index+1, tex0);
				shape.setCoordinate(index, sidewalk1);
				shape.setTextureCoordinate(0,index, tex1);

				shape.setCoordinate(index1+1, road);
				shape.setTextureCoordinate(0,index1+1, tex0);
				shape.setCoordinate(index1, sidewalk0);
				shape.setTextureCoordinate(0,index1, tex0);
			}

			prevSidewalk = sidewalk1;
			index1+=2;
			index += 2;
		}

		Shape3D shape3d = new Shape3D(shape);
		shape3d.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
		shape3d.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
		shape3d.setCapability(Shape3D.ALLOW_COLLISION_BOUNDS_READ);
		shape3d.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		TextureList texList = Config.getTextureList();
		// When the base texture is the last entry in the list, textureRef1 stays null and
		// getAppearance returns an untextured appearance.
		int textureRef = this.baseTexture.getIndex();
		TextureMapRef textureRef1 = null;
		
		// the sidewalk uses the texture following the road texture
		if (texList.size() > (textureRef + 1))
			textureRef1 = new TextureMapRef(textureRef + 1, texList);
			
		shape3d.setAppearance(getAppearance(textureRef1));

		return shape3d;
	}

	/**
	 * Builds one strip from the outer road edge to the inner edge, with v at 0 on the inner edge
	 * and 1 on the outer edge, textured with baseTexture.
	 */
	protected Shape3D getDrivingLane(Offset offset)
	{
		int[] stripCounts = {nSections*2};
		TriangleStripArray shape = new TriangleStripArray(nSections*2, TriangleStripArray.COORDINATES | TriangleStripArray.TEXTURE_COORDINATE_2, stripCounts);
		shape.setCapability(TriangleStripArray.ALLOW_COLOR_READ);
		shape.setCapability(TriangleStripArray.ALLOW_COORDINATE_READ);
		shape.setCapability(TriangleStripArray.ALLOW_COUNT_READ);
		shape.setCapability(TriangleStripArray.ALLOW_FORMAT_READ);
		shape.setCapability(TriangleStripArray.ALLOW_NORMAL_READ);
		shape.setCapability(TriangleStripArray.ALLOW_REF_DATA_READ);
		shape.setCapability(TriangleStripArray.ALLOW_TEXCOORD_READ);

		int section = 0;
		int index = 0;
		Point3f prevOut = null;
		TexCoord2f tex0 = new TexCoord2f(1.0f,0.0f);
		TexCoord2f tex1 = new TexCoord2f(1.0f,1.0f);
		
		for(section = 0; section < nSections; section++)
		{
			Point3f out = getPoint(section*nVertsPerSection + offset.roadOuter);
			Point3f in = null;

			// a negative roadInner means: use the midpoint between the outer point and the vertex at -roadInner
			if(offset.roadInner < 0)
			{
				in = getPoint(section*nVertsPerSection + -offset.roadInner);
				// The inner point is replaced by the average of the two columns. For example,
				// outer x 4 and other x 10 give inner x 7.
				in.x= (out.x+in.x)/2.0f;
				in.y= (out.y+in.y)/2.0f;
				in.z= (out.z+in.z)/2.0f;
			}
			else
			{
				in = getPoint(section*nVertsPerSection + offset.roadInner);
			}

			if(prevOut != null)
			{
				// u advances by the distance along the outer edge over the lane width, so a step
				// of 6 on a lane 3 wide adds 2 and the texture repeats twice.
				float l1 = out.distance(in);
				float l0 = out.distance(prevOut);
				tex0.x += l0/l1;
				tex1.x = tex0.x;
			}

			if(offset.order)
			{
				shape.setCoordinate(index, in);
				shape.setCoordinate(index+1, out);

				shape.setTextureCoordinate(0, index, tex0);
				shape.setTextureCoordinate(0, index+1, tex1);
			}
			else
			{
				shape.setCoordinate(index+1, in);
				shape.setCoordinate(index, out);

				shape.setTextureCoordinate(0, index+1, tex0);
				shape.setTextureCoordinate(0, index, tex1);
			}

			prevOut = out;
			index += 2;
		}

		Shape3D shape3d = new Shape3D(shape);
		shape3d.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
		shape3d.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
		shape3d.setCapability(Shape3D.ALLOW_COLLISION_BOUNDS_READ);
		shape3d.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		shape3d.setAppearance(getAppearance(baseTexture));

		return shape3d;
	}

	/**
	 * Builds the divider between left.roadInner and right.roadInner according to the Attribute00c0
	 * type. Type 1 is a flat strip, type 2 a block getHeight high with vertical walls, and type 3
	 * a block 1 high with sloped sides. Any other type returns an empty group.
	 */
	protected BranchGroup getDivider(Offset left, Offset right)
	{
		int[] stripCounts = {nSections*2, nSections*2};
		int[] stripCounts1 = {nSections*2, nSections*2};
		int[] stripCounts2 = {nSections*2};
		// End-cap quads; built only for types 2 and 3 when at least one cap flag is set.
		QuadArray shape3 = null;

		// vertex is the first reference of the current section and advances by nVertsPerSection;
		// index3 is the next free slot in shape3.
		int vertex = 0;
		int index3 = 0;

		Vector3f dividerNormal = new Vector3f();
		// Cross-section profile from the left base (0) to the right base (5): 1 and 4 sit above
		// the bases, and 2 and 3 are set in toward the centre.
		Point3f points[] = new Point3f[6];

		BranchGroup bg = new BranchGroup();
		bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);

		Attribute00c0 dividedAttr = (Attribute00c0) roadAttribute;

		// Create the textures
		TextureList texList = Config.getTextureList();
		int textureRef = dividedAttr.getTextureMap().getIndex();
		// Four consecutive textures starting at the divider's map: [0] walls, [1] flat strip or
		// upper faces, [2] top, [3] caps. Slots past the end of the list stay null and give
		// untextured appearances.
		TextureMapRef[] textureRefs = new TextureMapRef[4];
		
		for (int i=0; i < 4; i++)
		{
			if (texList.size() > (textureRef + i))
				textureRefs[i] = new TextureMapRef(textureRef + i, texList);
		}
			
		// End caps of the raised dividers, four vertices per enabled cap
		if ((dividedAttr.getType() == 2) ||
                (dividedAttr.getType() == 3))
		{ 
			// With both flags set this is 8: the first-section cap fills slots 0 to 3 and the
			// last-section cap fills 4 to 7, in the order index3 advances.
			int nQuads = 0;
			
			if (dividedAttr.getFlag(64))
				nQuads += 4;
			
			if (dividedAttr.getFlag(128))
				nQuads += 4;
			
			if (nQuads != 0)
				shape3 = new QuadArray(nQuads, QuadArray.COORDINATES | QuadArray.TEXTURE_COORDINATE_2);
		}

		switch(dividedAttr.getType())
		{
		case 1:
		{
			// a single strip between the two inner road edges
			TriangleStripArray shape = new TriangleStripArray(nSections*2, TriangleStripArray.COORDINATES | TriangleStripArray.TEXTURE_COORDINATE_2, stripCounts2);
			// Reference offset of the current section's first column.
			int sectionVertex = 0;
			Point3f prevPoint = null;
			// v runs from 0 at the left edge to getHeight at the right, so across the divider the
			// texture repeats in proportion to the height.
			TexCoord2f tex0 = new TexCoord2f(1.0f, dividedAttr.getHeight());
			TexCoord2f tex1 = new TexCoord2f(1.0f, 0.0f);
			int stripIndex = 0;

			for(int section = 0; section < nSections; section++)
			{
				points[0] = getPoint(sectionVertex + left.roadInner);
				points[1] = getPoint(sectionVertex + right.roadInner);

				if(prevPoint != null)
				{
					float l1 = points[0].distance(points[1]);
					float l0 = points[0].distance(prevPoint);
					// u advances by the distance travelled over the divider width, scaled by
					// height to match v. For example, width 2, step 4 and height 0.5 add 1.
					tex0.x += l0/l1*dividedAttr.getHeight();
					tex1.x = tex0.x;
				}

				shape.setCoordinate(stripIndex, points[0]);
				shape.setCoordinate(stripIndex+1, points[1]);
				shape.setTextureCoordinate(0, stripIndex, tex1);
				shape.setTextureCoordinate(0, stripIndex+1, tex0);

				prevPoint = points[0];
				stripIndex += 2;
				sectionVertex += nVertsPerSection;
			}

			Shape3D shape3d = new Shape3D(shape);
			shape3d.setAppearance(getAppearance(textureRefs[1]));
			bg.addChild(shape3d);
			break;
		}

		case 2:
		{
			// walls of the divider's height, slanted faces and a top strip
			TriangleStripArray shape = new TriangleStripArray(2*nSections*2, TriangleStripArray.COORDINATES | TriangleStripArray.TEXTURE_COORDINATE_2, stripCounts);
			TriangleStripArray shape1 = new TriangleStripArray(2*nSections*2, TriangleStripArray.COORDINATES | TriangleStripArray.TEXTURE_COORDINATE_2, stripCounts1);
			TriangleStripArray shape2 = new TriangleStripArray(2*nSections, TriangleStripArray.COORDINATES | TriangleStripArray.TEXTURE_COORDINATE_2, stripCounts2);
			Point3f prevPoint = null;
			TexCoord2f tex0 = new TexCoord2f(1.0f,1.0f);
			TexCoord2f tex1 = new TexCoord2f(1.0f,0.0f);
			int stripIndex = 0; // for strip 0
			int stripIndex1 = nSections*2; // for strip 1

			for(int section = 0; section < nSections; section++)
			{
				points[0] = getPoint(vertex + left.roadInner);
				points[5] = getPoint(vertex + right.roadInner);
				// Vector across the road from the left base to the right base. Its x and z parts,
				// scaled by height/length, give the inward step: bases 4 apart on level ground
				// with height 0.5 give r 0.125 and a step of 0.5.
				dividerNormal.sub(points[5], points[0]);
				float r = dividedAttr.getHeight()/dividerNormal.length();
				float x = dividerNormal.x * r;
				float z = dividerNormal.z * r;

				points[1] = new Point3f(points[0]);
				points[1].y += dividedAttr.getHeight();
				points[2] = new Point3f(points[1]);
				points[2].x += x;
				points[2].z += z;

				points[4] = new Point3f(points[5]);
				points[4].y += dividedAttr.getHeight();
				points[3] = new Point3f(points[4]);
				points[3].x -= x;
				points[3].z -= z;

				if(prevPoint != null)
				{
					// l1 is the wall height getHeight, so u advances by exactly the distance
					// travelled: a step of 3 adds 3.
					float l1 = points[0].distance(points[1]);
					float l0 = points[0].distance(prevPoint);
					tex0.x += l0/l1*dividedAttr.getHeight();
					tex1.x = tex0.x;
				}

				// Strip 0 holds the two walls, 0 to 1 on the left and 4 to 5 on the right, written
				// in opposite order; v is 0 at the base and 1 at the top.
				shape.setCoordinate(stripIndex, points[0]);
				shape.setCoordinate(stripIndex+1, points[1]);
				shape.setTextureCoordinate(0, stripIndex, tex1);
				shape.setTextureCoordinate(0, stripIndex+1, tex0);

				shape.setCoordinate(stripIndex1, points[4]);
				shape.setCoordinate(stripIndex1+1, points[5]);
				shape.setTextureCoordinate(0, stripIndex1, tex0);
				shape.setTextureCoordinate(0, stripIndex1+1, tex1);

				// shape1 holds the top bands from each wall top inward (1 to 2 and 3 to 4), all at
				// height getHeight.
				shape1.setCoordinate(stripIndex, points[1]);
				shape1.setCoordinate(stripIndex+1, points[2]);
				shape1.setTextureCoordinate(0, stripIndex, tex1);
				shape1.setTextureCoordinate(0, stripIndex+1, tex0);

				shape1.setCoordinate(stripIndex1, points[3]);
				shape1.setCoordinate(stripIndex1+1, points[4]);
				shape1.setTextureCoordinate(0, stripIndex1, tex0);
				shape1.setTextureCoordinate(0, stripIndex1+1, tex1);

				// shape2 is the middle top strip between the two inset points.
				shape2.setCoordinate(stripIndex, points[2]);
				shape2.setCoordinate(stripIndex+1, points[3]);
				shape2.setTextureCoordinate(0, stripIndex, tex1);
				shape2.setTextureCoordinate(0, stripIndex+1, tex0);

				// The start cap is the full cross-section rectangle 0, 5, 4, 1. The end cap below
				// lists the same corners mirrored, so it faces the other way.
				if ((section == 0) && (dividedAttr.getFlag(64)))
				{
					// cap at the first section
					shape3.setCoordinate(index3,   points[0]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(0.0f,0.0f));
					shape3.setCoordinate(index3,   points[5]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(1.0f,0.0f));
					shape3.setCoordinate(index3,   points[4]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(1.0f,1.0f));
					shape3.setCoordinate(index3,   points[1]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(0.0f,1.0f));
				}

				if ((section == nSections-1) && (dividedAttr.getFlag(128)))
				{
					// cap at the last section
					shape3.setCoordinate(index3,   points[5]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(0.0f,0.0f));
					shape3.setCoordinate(index3,   points[0]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(1.0f,0.0f));
					shape3.setCoordinate(index3,   points[1]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(1.0f,1.0f));
					shape3.setCoordinate(index3,   points[4]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(0.0f,1.0f));
				}

				prevPoint = points[0];
				stripIndex += 2;
				stripIndex1 += 2;
				vertex += nVertsPerSection;
			}

			// Walls, top bands and the middle strip take textures 0, 1 and 2, and the caps take 3.
			Shape3D shape3d = new Shape3D(shape);
			shape3d.setAppearance(getAppearance(textureRefs[0]));
			bg.addChild(shape3d);

			Shape3D shape3d1 = new Shape3D(shape1);
			shape3d1.setAppearance(getAppearance(textureRefs[1]));
			bg.addChild(shape3d1);

			Shape3D shape3d2 = new Shape3D(shape2);
			shape3d2.setAppearance(getAppearance(textureRefs[2]));
			bg.addChild(shape3d2);

			Shape3D shape3d3 = new Shape3D(shape3);
			shape3d3.setAppearance(getAppearance(textureRefs[3]));
			bg.addChild(shape3d3);
			break;
		}

		case 3:
		{
			// faces rising one unit and inset by half a unit, with a top strip
			TriangleStripArray shape1 = new TriangleStripArray(2*nSections*2, TriangleStripArray.COORDINATES | TriangleStripArray.TEXTURE_COORDINATE_2, stripCounts);
			TriangleStripArray shape2 = new TriangleStripArray(2*nSections, TriangleStripArray.COORDINATES | TriangleStripArray.TEXTURE_COORDINATE_2, stripCounts2);
			Point3f prevPoint = null;
			TexCoord2f tex0 = new TexCoord2f(1.0f,1.0f);
			TexCoord2f tex1 = new TexCoord2f(1.0f,0.0f);
			int stripIndex = 0; // for strip 0
			int stripIndex1 = nSections*2; // for strip 1

			for(int section = 0; section < nSections; section++)
			{
				points[0] = getPoint(vertex + left.roadInner);
				points[5] = getPoint(vertex + right.roadInner);
				dividerNormal.sub(points[5], points[0]);
				// A fixed inset of 0.5 and a fixed rise of 1.0 replace getHeight in this profile.
				float r = 0.5f/dividerNormal.length();
				float x = dividerNormal.x * r;
				float z = dividerNormal.z * r;

				points[1] = new Point3f(points[0]);
				points[1].y += 1.0f;
				points[2] = new Point3f(points[1]);
				points[2].x += x;
				points[2].z += z;

				points[4] = new Point3f(points[5]);
				points[4].y += 1.0f;
				points[3] = new Point3f(points[4]);
				points[3].x -= x;
				points[3].z -= z;

				if(prevPoint != null)
				{
					// l1 is always 1 here, so u advances by the distance travelled times
					// getHeight.
					float l1 = points[0].distance(points[1]);
					float l0 = points[0].distance(prevPoint);
					tex0.x += l0/l1*dividedAttr.getHeight();
					tex1.x = tex0.x;
				}

				// shape1's strip 0 is the left sloped face from base 0 up to inset top 2, and
				// strip 1 the right face from 3 down to base 5.
				shape1.setCoordinate(stripIndex, points[0]);
				shape1.setCoordinate(stripIndex+1, points[2]);
				shape1.setTextureCoordinate(0, stripIndex, tex1);
				shape1.setTextureCoordinate(0, stripIndex+1, tex0);

				shape1.setCoordinate(stripIndex1, points[3]);
				shape1.setCoordinate(stripIndex1+1, points[5]);
				shape1.setTextureCoordinate(0, stripIndex1, tex0);
				shape1.setTextureCoordinate(0, stripIndex1+1, tex1);

				shape2.setCoordinate(stripIndex, points[2]);
				shape2.setCoordinate(stripIndex+1, points[3]);
				shape2.setTextureCoordinate(0, stripIndex, tex1);
				shape2.setTextureCoordinate(0, stripIndex+1, tex0);

				// Caps here are the trapezoid 0, 5, 3, 2, mirrored for the last section.
				if ((section == 0) && (dividedAttr.getFlag(64)))
				{
					// cap at the first section
					shape3.setCoordinate(index3,   points[0]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(0.0f,0.0f));
					shape3.setCoordinate(index3,   points[5]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(1.0f,0.0f));
					shape3.setCoordinate(index3,   points[3]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(1.0f,1.0f));
					shape3.setCoordinate(index3,   points[2]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(0.0f,1.0f));
				}

				if ((section == nSections-1) && (dividedAttr.getFlag(128)))
				{
					// cap at the last section
					shape3.setCoordinate(index3,   points[5]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(0.0f,0.0f));
					shape3.setCoordinate(index3,   points[0]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(1.0f,0.0f));
					shape3.setCoordinate(index3,   points[2]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(1.0f,1.0f));
					shape3.setCoordinate(index3,   points[3]);
					shape3.setTextureCoordinate(0, index3++, new TexCoord2f(0.0f,1.0f));
				}

				prevPoint = points[0];
				stripIndex += 2;
				stripIndex1 += 2;
				vertex += nVertsPerSection;
			}

			// No texture-0 wall strip exists for this type; the sloped faces take texture 1.
			Shape3D shape3d1 = new Shape3D(shape1);
			shape3d1.setAppearance(getAppearance(textureRefs[1]));
			bg.addChild(shape3d1);

			Shape3D shape3d2 = new Shape3D(shape2);
			shape3d2.setAppearance(getAppearance(textureRefs[2]));
			bg.addChild(shape3d2);

			Shape3D shape3d3 = new Shape3D(shape3);
			shape3d3.setAppearance(getAppearance(textureRefs[3]));
			bg.addChild(shape3d3);
			break;
		}

		// Unknown types return bg with no children.
		default:
			break;
		}

		return bg;
	}

	/**
	 * Resolves reference index of this road through the global vertex list; callers compute index
	 * as section*nVertsPerSection+column.
	 */
	protected Point3f getPoint(int index)
	{
		VertexRef ref = roadAttribute.vertexrefs.referenceAt(index);
		return Config.getVertexList().getVertex(ref).toPoint3f();
	}
	
	/**
	 * Builds a filled polygon with back faces culled, so the vertex order in each strip decides
	 * which side is drawn. Diffuse, ambient and coloring colours are all white, and a null
	 * reference gives an untextured appearance.
	 */
	protected Appearance getAppearance(TextureMapRef textureRef)
	{
		Appearance ap = new Appearance();
		ap.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
		ap.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
		ap.setCapability(Appearance.ALLOW_MATERIAL_READ);
		ap.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
		ap.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
		ap.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
		ap.setCapability(Appearance.ALLOW_TEXGEN_READ);
		ap.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
		ap.setCapability(Appearance.ALLOW_TEXTURE_READ);
		ap.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
		ap.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);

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
