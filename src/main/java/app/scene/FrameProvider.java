package app.scene;

/**
 * Frame (position and yaw) for objects with pos
 */
public interface FrameProvider
{
	/// Frame is space and orientation
	public BodyState getFrame();	
}
