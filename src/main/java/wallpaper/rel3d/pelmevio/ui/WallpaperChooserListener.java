/*
 * Click handler for the launcher's button that opens the system live-wallpaper UI and then closes
 * the launcher activity.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.View;

class WallpaperChooserListener implements View.OnClickListener {
	final MainActivity activity;

	WallpaperChooserListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();

		final int version = Build.VERSION.SDK_INT;

		// SDK_INT above 15 means API 16 or later, where the change-live-wallpaper action takes
		// this service's component and opens its preview; older versions get the general chooser.
		if (version > 15) {
			// Open the preview of this wallpaper directly
			intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");

			String packageName = view.getContext().getPackageName();
			String className = MyWallpaperService.class.getCanonicalName();
			intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
					new ComponentName(packageName, className));
		} else {
			intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		}

		activity.startActivity(intent);
		// finish runs right after startActivity, so backing out of the picker does not return to
		// the launcher.
		activity.finish();
	}
}
