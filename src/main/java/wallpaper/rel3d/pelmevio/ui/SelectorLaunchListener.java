/*
 * Opens SelectorActivity when a preference is clicked and hands it four resource ids under the
 * keys "Entries", "EntriesValues", "EntriesIcons" and "EntriesDescriptions". The activity is
 * started for a result with the stored request code, so the picked value comes back to
 * PreferencesActivity's onActivityResult under that code.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.content.Intent;
import android.preference.Preference;

class SelectorLaunchListener implements Preference.OnPreferenceClickListener
{
    private final int entriesRes;
    private final int entryValuesRes;
    private final int entryIconsRes;
    private final int entryDescriptionsRes;
    private final int requestCode;
    final PreferencesActivity activity;


    SelectorLaunchListener(PreferencesActivity activity, int entriesRes, int entryValuesRes, int entryIconsRes,
            int entryDescriptionsRes, int requestCode)
    {
        this.activity = activity;
        this.entriesRes = entriesRes;
        this.entryValuesRes = entryValuesRes;
        this.entryIconsRes = entryIconsRes;
        this.entryDescriptionsRes = entryDescriptionsRes;
        this.requestCode = requestCode;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(activity, SelectorActivity.class);

        intent.putExtra("Entries", entriesRes);
        intent.putExtra("EntriesValues", entryValuesRes);
        intent.putExtra("EntriesIcons", entryIconsRes);
        intent.putExtra("EntriesDescriptions", entryDescriptionsRes);

        activity.startActivityForResult(intent, requestCode);

        // False reports the click as not handled by this listener.
        return false;
    }
}
