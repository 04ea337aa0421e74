/*
 * Simulates a floating two-point body in which nodes 0 and 1 are joined by one stick. Each step()
 * adds buoyancy below y = 0, gravity and an occasional random push, then integrates.
 * getHeadPosition and getTail return reused vectors that the next call overwrites.
 */
package app.scene;

public class PathTracker {
	Particle nodes[] = new Particle[5];
	Stick springs[] = new Stick[10];
	Vec3 force = new Vec3();
	Vec3 tempA = new Vec3();
	Vec3 tempB = new Vec3();
		
	PathTracker() {
		for (int i=0; i < nodes.length; i++)
			nodes[i] = new Particle();
					
		nodes[0].position.yValue = -1;
		nodes[1].position.yValue = 0;		
		springs[0] = new Stick(nodes[0],nodes[1],1);
	}
	
	public Vec3 getHeadPosition() {
		tempA.set(nodes[1].position);
		tempA.add(nodes[0].position);
		tempA.scale(0.5f);
		return tempA;
	}
	
	public Vec3 getTail() {
		tempB.set(nodes[1].position).subtract(nodes[0].position).normalize();
		return tempB;
	}
	
	public void step()
	{
		float submergedNode0 = 1;
		float submergedNode1 = 1;
		float averagePosition = 0;
		float weight0 = 0;
		float weight1 = 0;
		// When both nodes are submerged, both weights are 1: node 0's lift cancels its gravity and
		// node 1 rises by 0.0185 per step. When node 0 is below and node 1 above, for example y0 =
		// -1 and y1 = 0.5, the average is -0.25 and weight1 = 1 - 0.5/0.75 = 1/3. Any other case
		// gets gravity alone.
		if (nodes[0].position.yValue <= 0 && nodes[1].position.yValue <= 0) {
			weight0 = 1.0f; weight1 = 1.0f;
		}
		if (nodes[0].position.yValue <= 0 && nodes[1].position.yValue > 0) {
			averagePosition = (nodes[1].position.yValue + nodes[0].position.yValue)*0.5f;
			if (averagePosition>0) {
				weight0 = 1.0f - averagePosition / (averagePosition - nodes[0].position.yValue);
				weight1 = 0.0f;
			}
			if (averagePosition<=0)
			{
				weight1 = 1.0f - nodes[1].position.yValue / (nodes[1].position.yValue - averagePosition);
				weight0 = 1.0f;
			}
		}
		submergedNode0 *= 0.02f;
		submergedNode1 *= 0.02f;
		submergedNode0*=weight0;
		submergedNode1*=weight1;
		nodes[0].velocity.translate(0, submergedNode0-0.02f, 0);
		nodes[1].velocity.translate(0, submergedNode1-0.0015f, 0);
		
		// occasionally the first node gets a small random push,
		// biased toward the center
		if (Math.random()>0.98)
		{
		float dirx = -nodes[0].position.xValue;
		float dirz = -nodes[0].position.zValue;
		float dirxLen = (float) Math.sqrt(dirx*dirx+dirz*dirz);
		// Within unit distance of the centre, no bias is added.
		if (dirxLen>1) { dirx/=dirxLen; dirz/=dirxLen; }
		else { dirx = 0; dirz = 0; }
		float pushX = 0.1f*(((float)Math.random()-0.5f)+dirx*0.3f);
		float pushZ = 0.1f*(((float)Math.random()-0.5f)+dirz*0.3f);
		float pushY = 0.1f*((float)Math.random()-0.8f);
		nodes[0].velocity.translate(pushX, pushY, pushZ);
		}
		// Each integration is followed by the stick constraint, so the link is applied again after
		// each node moves.
		nodes[1].integrate();
		springs[0].satisfy();
		nodes[0].integrate();
		springs[0].satisfy();
	}
}
