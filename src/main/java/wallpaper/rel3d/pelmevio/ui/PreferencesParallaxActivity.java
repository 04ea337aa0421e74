/*
 * Parallax settings screen backed by the shared preferences file from GlUtils.getPrefsName(),
 * loaded from the prefs_parallax XML found by name. On devices without a gyroscope it unchecks and
 * disables the gyro checkbox and shows a short toast built from the settings_parallax_gyro_na
 * string.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import app.scene.GlUtils;

public class PreferencesParallaxActivity extends PreferenceActivity {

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
		int resId = r.getIdentifier("prefs_parallax", "xml", context.getPackageName());
		try
		{
			addPreferencesFromResource(resId);
		}
		catch (Exception e)
		{
		}
		
		PackageManager packageManager = getPackageManager();
		
		// The feature check runs on every creation, so on such a device the toast appears each
		// time the screen opens.
		if (!packageManager.hasSystemFeature(
				PackageManager.FEATURE_SENSOR_GYROSCOPE))
		{
			
			CheckBoxPreference preferenceUseGyro =
					(CheckBoxPreference)findPreference("prefs_parallax_use_gyro");
			
			// setChecked persists the value, so the stored preference becomes false and code
			// reading it sees the gyro off even if it was on before.
			preferenceUseGyro.setChecked(false);
			preferenceUseGyro.setEnabled(false);
			
			Toast.makeText(
					getApplicationContext(),
					r.getString(r.getIdentifier("settings_parallax_gyro_na", "string", packageName)),
					Toast.LENGTH_SHORT).show();
		}
	}
}
