/*
 * Wallpaper service that builds each engine: before creating one it installs a default
 * uncaught-exception handler and sets up the shared GL helpers, then returns a
 * SensorWallpaperEngine.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;

import app.scene.GlState;
import app.scene.GlUtils;

public class MyWallpaperService extends BaseWallpaperService {

	private boolean supportsGles2() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager
				.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is OpenGL ES 2.0
		// and 0x30000 also passes as 3.0.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

		return supportsEs2;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public Engine onCreateEngine() {

		// Runs for every engine; SilentExceptionHandler unwraps an earlier instance of itself, so
		// repeated installs do not build a chain.
		Thread.setDefaultUncaughtExceptionHandler(new SilentExceptionHandler(this));

		GlState.initGl();
		GlUtils.init(getResources());
		GlUtils.setService(this); 

		SensorWallpaperEngine wallpaperEngine = new SensorWallpaperEngine(this);

		// The result of the check is not used
		supportsGles2();

		return wallpaperEngine;
	}
}
