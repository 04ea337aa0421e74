/*
 * Starts SelectorActivity with the four array resource ids the object selector passes. It checks
 * that every list row shows the matching name, description and icon. It also checks that picking a
 * row finishes the activity with the value from the values array. The wallpaper service and its
 * engine are created first, and the service is used to look up the arrays.
 */
package wallpaper.rel3d.pelmevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelmevio.resources.PelmevioViewIds;

@RunWith(RobolectricTestRunner.class)
public class SelectorActivityTest {

    @Test
    public void listsEntriesAndReturnsThePickedValue() {
        MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
        service.onCreateEngine();
        Resources r = service.getResources();
        String pkg = service.getPackageName();
        // The extras carry resource ids, not strings: the activity loads the names, values, icons
        // and descriptions arrays itself from these ids.
        Intent intent = new Intent(service, SelectorActivity.class)
            .putExtra("Entries", r.getIdentifier("object_names", "array", pkg))
            .putExtra("EntriesValues", r.getIdentifier("object_files", "array", pkg))
            .putExtra("EntriesIcons", r.getIdentifier("object_icons", "array", pkg))
            .putExtra("EntriesDescriptions", r.getIdentifier("object_descriptions", "array", pkg));
        SelectorActivity activity = Robolectric.buildActivity(SelectorActivity.class, intent).setup().get();

        ListView list = (ListView) activity.findViewById(PelmevioViewIds.list);
        String[] names = r.getStringArray(r.getIdentifier("object_names", "array", pkg));
        String[] descriptions = r.getStringArray(r.getIdentifier("object_descriptions", "array", pkg));
        // One row per name is expected, with the description at the same index.
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            // A null convertView forces the adapter to build a fresh row for each index.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(PelmevioViewIds.selector_entry_title)).getText().toString());
            assertEquals(descriptions[i], ((TextView) row.findViewById(PelmevioViewIds.selector_entry_subtitle)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(PelmevioViewIds.selector_entry_icon)).getDrawable());
        }

        // Simulates a tap on the second row with its position and adapter id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned value is expected to be the entry at index 1 of the values array, here
        // "bobber2", not the displayed name.
        assertEquals("bobber2", shadowOf(activity).getResultIntent().getStringExtra("value"));
    }
}
