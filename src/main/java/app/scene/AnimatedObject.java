/*
 * Drives the per-frame motion of a Mesh3dSprite. The element's "aType" picks the motion, and a
 * nested "animation" element becomes a child whose motion is applied after this one. draw() reads
 * the wall clock and edits the sprite's matrix in place. FlyingBird and Duck sample a three-axis
 * sine path at two close times and turn the gap into an orientation matrix. GlState.vertexCache
 * and GlState.uvCache are used as scratch, so their contents are overwritten on each draw.
 */
package app.scene;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AnimatedObject {
	float phaseX;
	float phaseY;
	float phaseZ;
	float timeOffset;
	BirdType type=BirdType.JoinedObj;
	AnimatedObject child = null;
	public AnimatedObject(Element element)
	{
		// Enum.valueOf throws IllegalArgumentException for a name that is not a BirdType constant,
		// so the default above is either replaced or construction fails.
		type = BirdType.valueOf(XmlUtil.getAttribute(element, "aType"));
		if (type == BirdType.FlyingBird) {
			phaseX = (float) (Math.random() * Math.PI * 2.0f);
			phaseY = (float) (Math.random() * Math.PI * 2.0f);
			phaseZ = (float) (Math.random() * Math.PI * 2.0f);
		}
		if (type == BirdType.DragonFly) {
			phaseX = (float) (Math.random() * Math.PI * 2.0f);
			phaseY = (float) (Math.random() * Math.PI * 2.0f);
			phaseZ = 0;
		}
		if (type == BirdType.Duck) {
			phaseX = 1.0f; phaseY = 0.89f; phaseZ = 2.32f;
			timeOffset = 0;
			// Duck elements need a numeric aTimeOffset, since parseFloat throws on non-numeric
			// text; draw() treats the value as a lead in seconds.
			timeOffset = Float.parseFloat(XmlUtil.getAttribute(element,"aTimeOffset"));
		}
		
		Element objAnim = (Element)XmlUtil.childElement((Node) element, "animation");
		if (objAnim!=null) {
			child = new AnimatedObject(objAnim);
		}
	}
	
	/**
	 * Writes sin(a·t+phaseX), sin(b·t+phaseY) and sin(c·t+phaseZ) into vec[ofs..ofs+2], so vec
	 * needs at least ofs+3 slots.
	 */
	void fillSines(float a,float b,float c,float time,float[]vec,int ofs)
	{
		vec[ofs] = (float)Math.sin(a*time+phaseX);
		vec[ofs+1] = (float)Math.sin(b*time+phaseY);
		vec[ofs+2] = (float)Math.sin(c*time+phaseZ);
	}
	
	void draw(Mesh3dSprite sprite)
	{
		// cEnt is the sprite's own matrix array, so every transform below accumulates on it, and a
		// child keeps building on the result.
		float cEnt[] = sprite.matrix;
		BodyState frame = sprite.getFrame();
		switch (type) {
		case JoinedObj: {
			// The clock taken modulo 100 s and scaled by 0.0001 gives a phase from π to π+10
			// radians; for example, 50 000 ms into the cycle gives π+5.
			float phase = 3.14159f + ((int) (System.currentTimeMillis() % (1000 * 100))) * 0.0001f;
			MatrixMath.translateInPlace(cEnt,0,
					sprite.placement.posX+frame.offsetX, 0.01f, frame.posY+frame.offsetY);
			float sin = ((float) Math.sin(phase)) * 30.0f;
			MatrixMath.rotateAxis(cEnt,0,frame.yaw
					+ sin, 0, 1, 0);
			if (frame.scale!=1)
				MatrixMath.scaleInPlace(cEnt,0,frame.scale,frame.scale,frame.scale);
			// The offsets shrink by 1% on each draw, so a push fades away; after 100 draws about
			// 37% of it is left.
			frame.offsetX *= 0.99;
			frame.offsetY *= 0.99;
			} //JOINT
			break;
		case FlyingBird:
			float ofs2 = ((int) (System.currentTimeMillis() % (1000 * 1000)))*0.00005f;
			fillSines(4,17,10.786f,ofs2,GlState.vertexCache,0);
			fillSines(4,17,10.786f,ofs2-0.001f,GlState.vertexCache,3);
			// two close points on the path give the flight direction; build an orientation frame from it
			float tx1 = GlState.vertexCache[0]*50.0f, ty1 = 4+GlState.vertexCache[1]*3.0f,
					tz1 = 50.0f+GlState.vertexCache[2]*50.0f;
			float nx1 = GlState.vertexCache[3]*50.0f, ny1 = GlState.vertexCache[4]*3.0f+4,
					nz1 = GlState.vertexCache[5]*50.0f+50.0f;
			// The heading is the earlier sample minus the current one, stored in slots 0..3 with w
			// = 0. The current point spans x in [-50, 50], y in [1, 7] and z in [0, 100].
			GlState.vertexCache[0] = (nx1-tx1)*1.0f*1.0f;
			GlState.vertexCache[1] = (ny1-ty1)*1.0f;
			GlState.vertexCache[2] = nz1-tz1;
			GlState.vertexCache[3] = 0.0f;
			Vec3.normalizeAt(GlState.vertexCache, 0);
			GlState.vertexCache[4] = tx1;
			GlState.vertexCache[5] = -60;
			GlState.vertexCache[6] = tz1-50.0f;
			GlState.vertexCache[7] = 0.0f;
			Vec3.normalizeAt(GlState.vertexCache, 4);
			Vec3.cross(GlState.vertexCache,8, 0, 4);
			Vec3.normalizeAt(GlState.vertexCache, 8);
			Vec3.cross(GlState.vertexCache,4, 0, 8);
			{
				float q[] = GlState.vertexCache;
				q[(3) * 4 + 0] = 0.0f;
				q[(3) * 4 + 1] = 0.0f;
				q[(3) * 4 + 2] = 0.0f;
				q[(2) * 4 + 3] = 0.0f;
				q[(3) * 4 + 3] = 1.0f;
			}
			// The orientation is multiplied on after the move to the path point. The product is
			// built in uvCache and then copied back into the sprite matrix.
			MatrixMath.translateInPlace(cEnt,0,tx1,ty1,tz1);
			MatrixMath.multiplyMM(GlState.uvCache,0,cEnt,0,GlState.vertexCache,0);
			MatrixMath.copyMatrix(GlState.uvCache, cEnt);
			break;
		case DragonFly:
			float dot = ((int)(System.currentTimeMillis()%(1000*1000)))*0.00005f;
			fillSines(5.64f,8.236f,2.786f,dot,GlState.vertexCache,0);
			float phz = GlState.vertexCache[2];			
			GlState.vertexCache[0] *= 3.0f;
			GlState.vertexCache[1] *= 3.0f;		
			GlState.vertexCache[1] *= 3.0f;		
			// Cubing keeps the sign but flattens small values, so the insect hovers near the
			// centre and then darts outward; on x, a sine of 0.5 becomes 1.5 and then 3.375.
			GlState.vertexCache[0] *= GlState.vertexCache[0]*GlState.vertexCache[0];
			GlState.vertexCache[1] *= GlState.vertexCache[1]*GlState.vertexCache[1]*0.003;
			GlState.vertexCache[2] *= 3.0f;		
			GlState.vertexCache[2] *= GlState.vertexCache[2]*GlState.vertexCache[2]*0.01;
			
			MatrixMath.translateInPlace(cEnt,0,GlState.vertexCache[0], GlState.vertexCache[1],GlState.vertexCache[2]);
			MatrixMath.translateInPlace(cEnt, 0, 0,3, 0);
			if (phz!=0)
				MatrixMath.rotateAxis(cEnt, 0, phz*180, 0, 1, 0);
			// For this type timeOffset stays 0 from the constructor, and the line below flips it
			// between 0 and 1, so successive draws alternate between plain and y-mirrored.
			if (timeOffset>0.5f)
				MatrixMath.scaleInPlace(cEnt, 0, 1, -1, 1);
			timeOffset = 1.0f - timeOffset; 
			break;
		case Duck: {
			// timeOffset seconds are added to the clock, so ducks with different offsets sit at
			// different places on the same path; an offset of 2.5 moves a duck 2500 ms ahead.
			int dt = (int) ((System.currentTimeMillis()+(int)(timeOffset*1000.0f)) % 1000000);
			float dot2 = dt* (1.0f/80000.0f);
			dot2+=((float)Math.sin(System.currentTimeMillis()*0.005))*0.00025f;
			
			fillSines(4f,17f,10.786f,dot2,GlState.vertexCache,0);
			fillSines(4f,17f,10.786f,dot2-0.001f,GlState.vertexCache,3);
			// two close points on the path give the swimming direction; build an orientation frame from it
			float tx = GlState.vertexCache[0]*20.0f, ty = 4.0f+GlState.vertexCache[1]*3.0f,
					tz = 30.0f+GlState.vertexCache[2]*20.0f;
			float nx = GlState.vertexCache[3]*20.0f, ny = GlState.vertexCache[4]*3.0f+4,
					nz = GlState.vertexCache[5]*20f+30.0f;
			GlState.vertexCache[0] = (nx-tx)*1.0f*1.0f;
			GlState.vertexCache[1] = (ny-ty)*0.0f;
			GlState.vertexCache[2] = nz-tz;
			GlState.vertexCache[3] = 0.0f;
			Vec3.normalizeAt(GlState.vertexCache, 0);
			GlState.vertexCache[4] = tx;
			GlState.vertexCache[5] = -600f;
			GlState.vertexCache[6] = tz-50.0f;
			GlState.vertexCache[7] = 0.0f;
			Vec3.normalizeAt(GlState.vertexCache, 4);
			Vec3.cross(GlState.vertexCache,8, 0, 4);
			Vec3.normalizeAt(GlState.vertexCache, 8);
			Vec3.cross(GlState.vertexCache,4, 0, 8);
			{
				float q[] = GlState.vertexCache;
				q[(3) * 4 + 0] = 0.0f;
				q[(3) * 4 + 1] = 0.0f;
				q[(3) * 4 + 2] = 0.0f;
				q[(2) * 4 + 3] = 0.0f;
				q[(3) * 4 + 3] = 1.0f;
			}
			// The frame's posY receives the z coordinate, so the position is published in the
			// sprite's frame as well as used for drawing.
			frame.posX = tx;
			frame.posY = tz;
			MatrixMath.translateInPlace(cEnt,0,tx+frame.offsetX,0f,tz+frame.offsetY);
			MatrixMath.multiplyMM(GlState.uvCache,0,cEnt,0,GlState.vertexCache,0);			
			MatrixMath.copyMatrix(GlState.uvCache, cEnt);
			} //duck
			break;
		default:
			break;
		}
		if (child!=null)
			child.draw(sprite);
	}
}
