/*
 * Main settings screen, stored in the shared preferences file named by GlUtils.getPrefsName() and
 * loaded from the prefs XML found by name. The prefs_scene and prefs_object entries get a
 * SelectorLaunchListener with request codes 1 and 2 and the ids of their names, values, icons and
 * descriptions arrays; onActivityResult stores a returned value under the key matching the request
 * code. The buy link is removed when buy_url is "none", and the share entry gets a
 * ShareClickListener.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import app.scene.GlUtils;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private void bindSelectorPreference(
			String propertyName,
			int requestCode,
			int entriesKey,
			int valuesKey,
			int iconsKey,
			int descriptionsKey,
			int titleKey)
	{
		// The preference is found by key, so propertyName must match a key in the loaded XML; the
		// request code given here is what onActivityResult later switches on.
		Preference selectPreference = (Preference) findPreference(propertyName);
		selectPreference.setOnPreferenceClickListener(
				new SelectorLaunchListener(
					this,
					entriesKey,
					valuesKey,
					iconsKey,
					descriptionsKey,
					requestCode)
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	    
	    // Code 1 pairs with prefs_scene and code 2 with prefs_object in onCreate, so a code
	    // changed there must change here too; results other than RESULT_OK write nothing.
	    if (requestCode == 1) 
	    {
	        if (resultCode == RESULT_OK) {
	            // The result intent is expected to carry the chosen value as the string extra
	            // "value".
	            CharSequence value = data.getStringExtra("value");
	        				
	        	// Written to the same file name given to the preference manager in onCreate, so
	        	// the settings screen reads the new value.
	        	SharedPreferences sharedPreferences =
		            getSharedPreferences(
		            	GlUtils.getPrefsName(),
		            	Context.MODE_PRIVATE);

	            SharedPreferences.Editor edit = sharedPreferences.edit();
	            edit.putString("prefs_scene", value.toString());
	            // commit writes synchronously before returning.
	            edit.commit();
	        }
	    }
	    if (requestCode == 2) 
	    {
	        if (resultCode == RESULT_OK) {
	            // Same handling as code 1, but stored under prefs_object.
	            CharSequence value = data.getStringExtra("value");
	        				
	        	SharedPreferences sharedPreferences =
		            getSharedPreferences(
		            	GlUtils.getPrefsName(),
		            	Context.MODE_PRIVATE);

	            SharedPreferences.Editor edit = sharedPreferences.edit();
	            edit.putString("prefs_object", value.toString());
	            edit.commit();
	        }
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resources and package name come from GlUtils' context instead of this activity, so
		// getIdentifier looks names up in that context's package and returns 0 for a name it
		// cannot find.
		Context context = GlUtils.getContext();
		Resources r = context.getResources();
		String packageName = context.getPackageName();

		//this variable determines the name of the file where our preferences
		//will be stored
		getPreferenceManager().setSharedPreferencesName(GlUtils.getPrefsName());
		//this loads the preferences from the xml file
		int resId = r.getIdentifier("prefs", "xml", context.getPackageName());
		try
		{
			addPreferencesFromResource(resId);
		}
		catch (Exception e)
		{
		}
		
		// The object selector uses request code 2 and the object arrays; the scene selector below
		// uses code 1 and the scene arrays.
		bindSelectorPreference(
				"prefs_object",
				2,
				r.getIdentifier("object_names", "array", packageName),
				r.getIdentifier("object_files", "array", packageName),
				r.getIdentifier("object_icons", "array", packageName),
				r.getIdentifier("object_descriptions", "array", packageName),
				r.getIdentifier("settings_select_object_summary", "string", packageName));
		
		bindSelectorPreference(
				"prefs_scene",
				1,
				r.getIdentifier("scene_names", "array", packageName),
				r.getIdentifier("scene_files", "array", packageName),
				r.getIdentifier("scene_icons", "array", packageName),
				r.getIdentifier("scene_descriptions", "array", packageName),
				r.getIdentifier("settings_select_background_summary", "string", packageName));
		
		// The string "none" removes the buy link from the links category, the same rule
		// MainActivity uses to hide its buy button.
		String url = r.getString(r.getIdentifier("buy_url", "string", packageName));
		
		Preference buyFullVersion = (Preference)findPreference("buyFullVersion");

		if (url.equals("none"))
		{
			PreferenceCategory links =
					(PreferenceCategory)findPreference("links");
				
			links.removePreference(buyFullVersion);
		}
		
		// ShareClickListener takes these ids in the order message, url, subject, title, not the
		// order in which they are looked up here.
		int title = r.getIdentifier("settings_share", "string", packageName);
		int message = r.getIdentifier("settings_share_body", "string", packageName);
		int url_app = r.getIdentifier("settings_share_body_url", "string", packageName);
		int subject = r.getIdentifier("settings_share_subject", "string", packageName);
		
		Preference sharePreference =
				(Preference)findPreference("share_button");
		sharePreference.setOnPreferenceClickListener(new ShareClickListener(this, message, url_app, subject, title));

		// Registered here and unregistered in onDestroy on the same preferences, so the pair has
		// to stay balanced.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
    protected void onDestroy()
    {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	
    	super.onDestroy();
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
