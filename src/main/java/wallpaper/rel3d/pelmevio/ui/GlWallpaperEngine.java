/*
 * Adapts a GLSurfaceView to a live wallpaper engine: each setter and surface callback forwards to
 * the view when it exists and otherwise queues a task object that later calls the same method
 * back. onSurfaceCreated builds the view, replays the queue in call order, clears it and then
 * forwards surfaceCreated. The view and the queue are guarded by one lock. Because replay keeps
 * call order, GLSurfaceView's rule that the config chooser and client version be set before
 * setRenderer applies to whoever calls these setters.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlWallpaperEngine extends WallpaperService.Engine {
    final BaseWallpaperService service;
	/**
	 * Monitor for every method here; Java monitors are reentrant, so replayed tasks that call back
	 * into these setters while onSurfaceCreated holds it do not block.
	 */
	private Object lock = new Object();
    GLSurfaceView glView = null;
    // Calls made before the surface exists are queued and replayed in onSurfaceCreated
    private List pendingActions = new ArrayList();
    private int renderMode;
    private int debugFlags;

    public GlWallpaperEngine(BaseWallpaperService service)
    {
        // WallpaperService.Engine is an inner class of WallpaperService, so its constructor needs
        // the enclosing service through a qualified super call.
        service.super();
        
        this.service = service;
    }

    public void setDebugFlags(int debugFlags) {
        synchronized (lock)
        {
            // With a view the flags apply now; without one they are kept and queued for replay.
            if (glView != null)
            {
                glView.setDebugFlags(debugFlags);
            }
            else
            {
                this.debugFlags = debugFlags;
                pendingActions.add(new DebugFlagsTask(this, debugFlags));
            }
        }
    }

    public void setEglConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize,
            int depthSize, int stencilSize) {
        synchronized (lock)
        {
            if (glView != null)
            {
                glView.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
            }
            else
            {
                pendingActions.add(new EglConfigTask(this, redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize));
            }
        }
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
    	synchronized (lock)
    	{
	    	if (glView != null)
	    	{
	    		glView.setRenderer(renderer);
	    		
	            // setRenderer starts the view's render thread, so a hidden wallpaper pauses it at
	            // once instead of drawing until the next visibility change.
	            if (!isVisible()) {
	                glView.onPause();
	            }
	    	}
	    	else
	    	{
	    		pendingActions.add(new RendererTask(this, renderer));
	    	}
    	}
    }

	public void setEglContextClientVersion(int eglContextClientVersion) {
        synchronized (lock)
        {
    		Method m = null;

    		// Looked up by reflection; skipped when the method is unavailable
    		try
    		{
    			// getMethod throws instead of returning null when the method is absent, so the
    			// catch is what makes m null; the method then returns early and nothing is queued,
    			// so the requested version is dropped.
    			m = GLSurfaceView.class.getMethod(
    					"setEGLContextClientVersion", int.class);
    		}
    		catch (NoSuchMethodException e)
    		{
    			m = null;
    		}

    		if (m == null) 
    		{
    			return;
    		}

	    	if (glView != null)
	    	{
	    		try
	    		{
	    			// Access and invocation failures from the reflective call are caught and
	    			// ignored.
	    			m.invoke(glView, eglContextClientVersion);
	    		}
	    		catch (IllegalAccessException ex)
	    		{	
	    		}
	    		catch (InvocationTargetException ex)
	    		{
	    		}
	    	}
	    	else
	    	{
	    		// The lookup runs again at replay, and since the view exists by then the version
	    		// is applied.
	    		pendingActions.add(new ClientVersionTask(this, eglContextClientVersion));
	    	}
        }

	}


    public void setRenderMode(int renderMode) {
        synchronized (lock)
        {
        	if (glView != null)
        	{
        	    glView.setRenderMode(renderMode);
        	}
        	else
        	{
                this.renderMode = renderMode;
                pendingActions.add(new RenderModeTask(this, renderMode));
        	}
        }
	}
    
	@Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        synchronized (lock)
        {
        	if (glView != null)
        	{
        		glView.surfaceChanged(holder, format, width, height);
        	}
        	else
        	{
        		// A size change arriving before creation is kept so the view receives it during
        		// replay.
        		pendingActions.add(new SurfaceChangedTask(this, holder, format, width, height));
        	}
        }

	}

	@Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        synchronized (lock)
        {
        	if (glView == null)
        	{
			    // Only the first onSurfaceCreated builds the view and replays; later ones reuse
			    // it. Tasks run with glView already set, so each calls straight through to the
			    // view and none re-queues, which keeps the list unchanged while it is iterated.
			    glView = new WallpaperGlSurfaceView(this, service);
			    {
			        Iterator iterator = pendingActions.iterator();
			        while (iterator.hasNext())
			        {
			            Runnable task = (Runnable) iterator.next();
			            task.run();
			        }
			        // Clearing drops the replayed tasks so none runs twice.
			        pendingActions.clear();
			    }
        	}

        	// Forwarded after replay, so queued setters and any queued surfaceChanged reach the
        	// view before it sees surfaceCreated.
        	glView.surfaceCreated(holder);
        }
	}
	
	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder)
	{
		synchronized (lock)
		{
			// A destroy before any view exists is not queued; there is nothing to tear down.
			if (glView != null)
			{
				glView.surfaceDestroyed(holder);
			}
		}
	}
	
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        synchronized (lock)
        {
        	// With no view yet the change is queued, and VisibilityTask later resumes or pauses
        	// the view itself.
        	if (glView != null)
        	{
	            if (visible) {
	            	glView.onResume();
	            }
	            else {
	            	glView.onPause();
	            }
        	}
        	else
        	{
                pendingActions.add(new VisibilityTask(this, visible));
        	}
        }
        
    }
	
}
