package wallpaper.rel3d.pelmevio.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import app.scene.GlUtils;

/**
 * Quality settings screen; only loads "prefs_quality" into the shared preferences file.
 */
public class PreferencesQualityActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = GlUtils.getContext();
		Resources r = context.getResources();
		String packageName = context.getPackageName();

		//this variable determines the name of the file where our preferences
		//will be stored
		getPreferenceManager().setSharedPreferencesName(GlUtils.getPrefsName());
		//this loads the preferences from the xml file
		int resId = r.getIdentifier("prefs_quality", "xml", context.getPackageName());
		try
		{
			// resId is 0 when the XML is not found; a failed load leaves an empty screen.
			addPreferencesFromResource(resId);
		}
		catch (Exception e)
		{
		}
	}
}
