/*
 * Turns two screen touches into points on the plane y = 0 by unprojecting each through the inverse
 * view-projection matrix and casting a ray from the eye.
 */
package app.scene;

public class TouchRayCaster {
	static public float tmpClip[] = new float[8]; 
	public float touchPoints[] = new float[4];	
	public float worldPoints[] = new float[4];
	public float worldDirs[] = new float[4];
	public boolean released = false;
	public boolean computed = false;
	
	public void computeWorldPoints()
	{
		for (int i=0; i<2; i++)
		{
		  // Pixels map to -1..1, so x = viewWidth/2 gives 0.
		  tmpClip[0] = touchPoints[i*2+0] * 2.0f / GlState.viewWidth - 1.0f;
		  tmpClip[1] = touchPoints[i*2+1] * 2.0f / GlState.viewHeight - 1.0f;				  
		  tmpClip[2] = 0.5f; tmpClip[3] = 1;		   
		  MatrixMath.multiplyMV(tmpClip, 4, GlState.inverseViewProjMatrix, 0, tmpClip, 0);
		  tmpClip[4] /= tmpClip[7];
		  tmpClip[5] /= tmpClip[7];
		  tmpClip[6] /= tmpClip[7];
		  // intersect the ray from eyePosition through the unprojected point with the plane y=0
		  tmpClip[4] -= GlState.eyePosition[0];
		  tmpClip[5] -= GlState.eyePosition[1];
		  tmpClip[6] -= GlState.eyePosition[2];			   
		  float t = -GlState.eyePosition[1]/tmpClip[5];
		  // t is positive only when the plane lies ahead along the ray. Otherwise that touch's
		  // world point keeps its old value, yet computed is still set.
		  if (t>0) {
			// point in world
			  worldPoints[i*2+0] = GlState.eyePosition[0] + tmpClip[4]*t;
			  worldPoints[i*2+1] = GlState.eyePosition[2] + t*tmpClip[6];
		  }
		}
		computed = true;
	}
}
