/*
 * Builds the drawable geometry for a flow path's two endpoints and, for solid paths, the line
 * between them. Both endcaps are copies of one shared unit shape: an octahedron for exterior
 * paths, a low-poly sphere otherwise. Each copy is placed at its location, oriented by its normal
 * and scaled by size. generateGeoms lays the pieces out as cap, cap, then segment. getRenderData
 * adds display props in that same order and then may append flow-area geometry, so the two methods
 * must stay in step. transform rebuilds a new instance from transformed locations and normals
 * rather than transforming the children.
 */
package evdator.feature.flowpaths;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.MatrixXform;
import thunderheadeng.geometry.objs.transform.TransformInfo;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.CachedValue;
import thunderheadeng.util.Pair;
import thunderheadeng.util.TriConsumer;
import thunderheadeng.util.theUtil;

import evdator.geom.IMerlinDispProps;

public class FlowPathGeometry extends GeomGroup
{
	private static final long serialVersionUID = 1L;

	/**
	 * Edge pattern for the dotted segment that joins the two caps.
	 */
	public static final int DOTTED_STIPPLE = IPrimProps.Edge.makeStipple(4, (short) 0xF0F0);

	/**
	 * Endpoint positions. Together with the fields below they are all that transform needs to
	 * rebuild the geometry.
	 */
	public final Pair<Point3d, Point3d> locations;
	/**
	 * Normals for the endcaps.
	 */
	private final Pair<Vector3d,Vector3d> normals; 
	private final boolean isExterior;
	private final double size;
	private final boolean solid;

	/**
	 * Unit shapes are built on first request and then reused by every instance, which only
	 * transforms them.
	 */
	private static final CachedValue<IGeom> cache_sphere = new CachedValue<>();
	private static final CachedValue<IGeom> s_unitOctahedron = new CachedValue<>();

	/**
	 * Endcaps will be paired with the corresponding normal (v1->v1, v2-->v2).
	 */
	public FlowPathGeometry(
			Pair<Vector3d,Vector3d> normals, 
			Pair<Point3d, Point3d> locations, 
			boolean isExterior, double size, boolean solid)
	{
		// super must come first, so the children are built by a static method before any field is
		// assigned.
		super(generateGeoms(normals, locations, isExterior, size, solid));
		this.locations = locations;
		this.normals = normals;
		this.isExterior = isExterior;
		this.size = size;
		this.solid = solid;
	}

	public Pair<IGeomNode, IPropsSrc> getRenderData(FlowPath fp, IMerlinDispProps appProps)
	{
		IGeomNode geom = GeomNodeUtil.newNode(this);
		PropsBuilder pb = new PropsBuilder();

		Color edgeColor = fp.getColor().darker();

		if (isExterior)
		{
			// The shape is fetched only to count its primitives, so the props counts match what
			// generateGeoms placed in the group.
			IGeom shape = generateOctahedron();
			int faces = shape.getNumPrims(1);
            int edges = shape.getNumPrims(2);            
			// The face and edge entries are added twice, once for each cap copy, in the order
			// generateGeoms adds them.
			pb.add(new IPrimProps.Face(fp.getColor(), null, 0), faces);
			pb.add(new IPrimProps.Edge(edgeColor, 1.0, IPrimProps.DEF_STIPPLE, 0), edges);
			pb.add(new IPrimProps.Face(fp.getColor(), null, 0), faces);
			pb.add(new IPrimProps.Edge(edgeColor, 1.0, IPrimProps.DEF_STIPPLE, 0), edges);
		}
		else
		{
			IGeom shape = generateSphere();
            int faces = shape.getNumPrims(1);
            int edges = shape.getNumPrims(2);
			pb.add(new IPrimProps.Face(fp.getColor(), null, 0), faces);
			pb.add(new IPrimProps.Edge(edgeColor, 1.0, IPrimProps.DEF_STIPPLE, 0), edges);
			pb.add(new IPrimProps.Face(fp.getColor(), null, 0), faces);
			pb.add(new IPrimProps.Edge(edgeColor, 1.0, IPrimProps.DEF_STIPPLE, 0), edges);
		}

		// The connector's colour and width come from the app's boundary edge props, not from the
		// flow path colour.
		IPrimProps p = appProps.getEdgeProps(fp, IMerlinDispProps.SchematicType.BOUNDARY, null, 1f);
		// This entry is the dotted edge for the joining segment, which generateGeoms adds after
		// both caps when solid.
		if (solid)
			pb.add(new IPrimProps.Edge(p.getColor(), p.getEdgeWidth(), DOTTED_STIPPLE, 0));

		EnumSet<FlowPathDispProps.Options> fpOptions = appProps.get(FlowPathDispProps.OPTIONS);
		if (fpOptions.contains(FlowPathDispProps.Options.SHOW_AREA_CALCULATION))
		{
			Pair<UnitDouble, IGeom> mi = fp.getMultiplierInfo();
			// Area geometry is shown only when it is non-empty and the path has a non-empty name.
			if (!mi.v2.isEmpty(true) && !fp.getName().equals(""))

			{
				// The caps node and the area node are wrapped in a new parent, so the area props
				// added below follow the cap props.
				List<IGeomNode> nodes = new ArrayList<>(2);
				nodes.add(geom);
				nodes.add(GeomNodeUtil.newNode(mi.v2));
				geom = GeomNodeUtil.newNode(nodes);

				int numEdges = mi.v2.getNumPrims(2);
				int numFaces = mi.v2.getNumPrims(1);
				// The area geometry is expected to be either all edges or all faces, never both or
				// neither.
				assert (numEdges!=0) ^ (numFaces!=0);
				if (numEdges != 0)
				{
					pb.add(new IPrimProps.Edge(
						FlowPathDispProps.FLOW_AREA_COLOR,
						 5, IPrimProps.DEF_STIPPLE, 0), numEdges); 
				}
				if (numFaces != 0)
					pb.add(new IPrimProps.Face(
						FlowPathDispProps.FLOW_AREA_COLOR, null, 0), numFaces);
			}
		}

		return new Pair<>(geom, pb.finalizeProps());
	}
	
	/**
	 * Builds the two endcaps, each placed at its location and oriented by its normal,
	 * plus the connecting line segment if solid.
	 */
	private static List<IGeom> generateGeoms(
			Pair<Vector3d,Vector3d> normals,
			Pair<Point3d, Point3d> locations,
			boolean isExterior,
			double size,
			boolean solid)
	{
		List<IGeom> geoms = new ArrayList<>();
		
		IGeom endCapShape = isExterior 
				? generateOctahedron()
				: generateSphere();
			
		@SuppressWarnings("unchecked")
		List<IGeom> caps = Arrays.asList(endCapShape, endCapShape);

		for (int i=0; i<caps.size(); i++)
		{
			Point3d thisLoc = (i==0 ? locations.v1 : locations.v2);
			Vector3d thisNorm = (i==0 ? normals.v1 : normals.v2);
			
			// The transform is composed as translate, then orient, then uniform scale by size.
			ITransform xform = TransformUtil.translate(thisLoc);
			xform = xform.concatenate(new MatrixXform(
					Util.getLocalToWorldXform(new Plane3d(thisNorm, GeomConstants.PNT3D_ORIGIN))));
			xform = xform.concatenate(TransformUtil.scale(size, size, size));
			
			IGeom xformed = caps.get(i).transform(xform.getInfo(), 0);
			geoms.add(xformed);
		}
		
		if (solid)
		{
			// The segment uses the raw locations, so the cap size and orientation do not affect
			// it.
			LineSeg lineGeom = new LineSeg(locations.v1, locations.v2);
			geoms.add(lineGeom);
		}
		
		return geoms;
	}

	private static IGeom generateSphere()
	{
		return cache_sphere.get(() ->
		{
			// With 6 stacks and 6 slices there are 1 + 5×6 + 1 = 32 vertices and 6 + 6 + 4×6×2 =
			// 60 triangles, at radius 0.4.
			int stacks = 6;
			int slices = 6;
			double size = 0.4;
			List<Point3d> verts = new ArrayList<>();

			/*
				Top pt: 0 (start)
				Rings [0...stacks-2]: each starts at 1 + ring*slices
				Bot pt: last
			 */
			verts.add(new Point3d(0,size,0));
			for (int i=0; i<stacks-1; i++)
			{
				// For i = 0..4, phi runs from PI/6 to 5PI/6, so the rings exclude the poles, which
				// are added separately.
				double phi = Math.PI * ((i+1) / (double) stacks); // [0,PI]
				for (int j=0; j<slices; j++)
				{
					double theta = 2 * Math.PI * (j / (double) slices); // [0,2PI]
					Point3d pt = new Point3d(
							Math.cos(theta)*Math.sin(phi) * size,
							Math.cos(phi) * size,
							Math.sin(theta) * Math.sin(phi) * size);
					verts.add(pt);
				}
			}
			verts.add(new Point3d(0, -size, 0));


			List<Integer> triFaceIndices = new ArrayList<>();
			List<Integer> creaseSegIndices = new ArrayList<>();

			// top cap
			for (int i=0; i<slices; i++)
			{
				int t0 = 0;
				// The modulo wraps the last slice back to the ring's first vertex: at i = 5, t1 =
				// 1 + 0 = 1.
				int t1 = 1 + ((i+1)%slices) ;
				int t2 = 1 + i;
				triFaceIndices.addAll(Arrays.asList(t0, t1, t2));
				// The crease list holds index pairs, so t0,t1,t2,t0 gives the segments t0–t1 and
				// t2–t0. The ring edge t1–t2 comes from the quad loop.
				creaseSegIndices.addAll(Arrays.asList(t0, t1, t2, t0));

				// bottom cap
				int b0 = 1+i + slices*(stacks-2);
				int b1 = 1+((i+1)%slices) + slices*(stacks-2);
				int b2 = verts.size()-1;
				triFaceIndices.addAll(Arrays.asList(b0,b1,b2));
				creaseSegIndices.addAll(Arrays.asList(b0, b1, b2, b0));
			}

			// quads
			for (int j=0; j<stacks-2; j++)
			{
				// this stack, and next stack
				int j0 = 1+j*slices;
				int j1 = 1+(j+1)*slices;

				for (int i=0; i<slices; i++)
				{
					int i0 = j0 + i;
					int i1 = j0 + ((i+1)%slices);
					int i2 = j1 + ((i+1)%slices);
					int i3 = j1 + i;
					triFaceIndices.addAll(Arrays.asList(i0, i1, i2));
					triFaceIndices.addAll(Arrays.asList(i2, i3, i0));
					// Four segments per quad, as pairs: i0–i1, i1–i2, i2–i3 and i3–i0. The
					// diagonal between the two triangles is left out.
					creaseSegIndices.addAll(Arrays.asList(i0, i1, i1, i2, i2, i3, i3, i0));
				}
			}

			Mesh sphere = new Mesh(theUtil.toArray(verts), theUtil.toIntArray(triFaceIndices), (byte) 2, 4);
			// The crease mesh reuses the same vertex array and reads its indices as segment pairs.
			Mesh creases = new Mesh(theUtil.toArray(verts), theUtil.toIntArray(creaseSegIndices), (byte) 1, 0);
			IGeom sphereAndCreases = new GeomGroup(Arrays.asList(sphere, creases));

			// the sphere is built with its poles on the y axis; rotate them onto the z axis
			ITransform rot90 = TransformUtil.rotate(1, 0, 0, Math.PI / 2); // x axis
			// The sphere is returned rotated, and that rotated shape is what gets cached.
			return sphereAndCreases.transform(rot90.getInfo(), 0);
		});
	}

	private static IGeom generateOctahedron()
	{
		return s_unitOctahedron.get(() ->
		{
			/*
				our octahedron is 1x1x1
				manually construct top and bottom pyramids
			 */
			double size = 0.5;
			// All six vertices lie 0.5 from the centre, giving a 1×1×1 shape. The ring vertices
			// are at indices 0–3, with the top at 4 and the bottom at 5.
			Point3d top = new Point3d(0, 0, size);
			Point3d bot = new Point3d(0, 0, -size);
			Point3d ly = new Point3d(0, size, 0);
			Point3d lx = new Point3d(size, 0, 0);
			Point3d v1 = lx;
			Point3d v2 = ly;
			Point3d v3 = Util3D.scale(lx, -1);
			Point3d v4 = Util3D.scale(ly, -1);


			int itop = 4;
			int ibot = 5;
			Point3d[] verts = {v1, v2, v3, v4, null, null};
			verts[itop] = top;
			verts[ibot] = bot;

			List<Integer> ixes = new ArrayList<>();
			TriConsumer<Integer, Integer, Integer> addTri = (first, second, third) ->
			{
				ixes.add(first); ixes.add(second); ixes.add(third);
			};

			for (int i = 0; i < 4; i++)
			{
				// The ring wraps, so i = 3 pairs with j = 0.
				int j = (i + 1) % 4;
				addTri.accept(itop, i, j);
				// The bottom triangle lists j and i in reverse, so the lower faces wind opposite
				// to the upper ones and face outward consistently.
				addTri.accept(ibot, j, i);
			}

			Mesh m = new Mesh(verts, theUtil.toIntArray(ixes), (byte) 2);
			Mesh outlines = m.generateOutlines();
			return new GeomGroup(Arrays.asList(m, outlines));
		});
	}

	@Override
	public IGeom transform(TransformInfo ti, int options)
	{
		// Identity transforms return this instance unchanged, skipping a rebuild.
		if (ti.isIdentity())
			return this;

		Pair<Point3d,Point3d> newLocations = new Pair<>(Util3D.xform(ti.getMatrix(), locations.v1),
				Util3D.xform(ti.getMatrix(), locations.v2));

		// Normals go through the same matrix as the locations before the caps are regenerated from
		// them.
		Pair<Vector3d,Vector3d> newNormals = new Pair<>(Util3D.xform(ti.getMatrix(), normals.v1),
				Util3D.xform(ti.getMatrix(), normals.v2));
		
		// use the ctor that creates the geom for us
		return new FlowPathGeometry(newNormals, newLocations, isExterior, size, solid);
	}

	
}
