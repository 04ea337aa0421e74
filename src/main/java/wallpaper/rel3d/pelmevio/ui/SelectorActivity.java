/*
 * List screen that offers a set of choices: the intent's extras give the resource ids of four
 * parallel typed arrays (names, values, icons, descriptions), and each index becomes one
 * SelectorEntry in a SelectorAdapter. The layout, list and item layout are looked up by name
 * through GlUtils, and item clicks go to SelectorItemClickListener with the adapter.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import app.scene.GlUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectorActivity extends Activity {
	int entryNamesResId;
	int entryValuesResId;
	int entryIconsResId;
	int entryDescriptionsResId;

	final SelectorAdapter adapter = null;

	/**
	 * Builds one SelectorEntry per icon: the loop bound is the icons array's length, and names,
	 * descriptions and values are read at the same index, so those arrays need at least as many
	 * items; an icon without a resource gets -1.
	 */
	private List loadEntries() {
		TypedArray entryNames = getResources().obtainTypedArray(
			entryNamesResId);
		TypedArray entryIcons = getResources().obtainTypedArray(
			entryIconsResId);
		TypedArray entryDescriptions = getResources().obtainTypedArray(
			entryDescriptionsResId);
		TypedArray entryValues = getResources().obtainTypedArray(
			entryValuesResId);

		List result = new ArrayList();
		
		for (int i = 0; i < entryIcons.length(); i++)
		{
			result.add(new SelectorEntry(
				entryNames.getString(i), entryDescriptions.getString(i), 
				true, entryIcons.getResourceId(i,  -1), entryValues.getString(i)));
		}
		
		// Each TypedArray is recycled once its values are copied into the entries.
		entryNames.recycle();
		entryIcons.recycle();
		entryDescriptions.recycle();
		entryValues.recycle();

		return result;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(GlUtils.getResourceId("layout", "selector_screen"));
		ListView listView = (ListView)findViewById(
			GlUtils.getResourceId("id", "list"));
		
		SelectorAdapter adapter = new SelectorAdapter(
			this, GlUtils.getResourceId("layout", "selector_entry_list_item")
		);

		listView.setAdapter(adapter);

		// The ids must be read before loadEntries, which reads these fields.
		Bundle extras = getIntent().getExtras();
		entryNamesResId = extras.getInt("Entries");
		entryValuesResId = extras.getInt("EntriesValues");
		entryIconsResId = extras.getInt("EntriesIcons");
		entryDescriptionsResId = extras.getInt("EntriesDescriptions");

		listView.setOnItemClickListener(new SelectorItemClickListener(this, adapter));

		List<SelectorEntry> entries = loadEntries();

		// The adapter is already attached to the list, so each added entry shows up on screen.
		for (SelectorEntry entry : entries)
		{
			adapter.add(entry);
		}
	}

}
