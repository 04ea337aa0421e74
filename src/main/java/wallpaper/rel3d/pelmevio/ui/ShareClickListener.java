/*
 * Opens the system share chooser when a preference is clicked and sends plain text built from
 * string resources whose ids are stored at construction.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.content.Intent;
import android.preference.Preference;

class ShareClickListener implements Preference.OnPreferenceClickListener
{
    private final int shareTextRes;
    private final int shareExtraTextRes;
    private final int shareSubjectRes;
    private final int shareChooserTitleRes;
    final PreferencesActivity activity;


    ShareClickListener(PreferencesActivity activity, int shareTextRes, int shareExtraTextRes, int shareSubjectRes, int shareChooserTitleRes)
    {
        this.activity = activity;
        this.shareTextRes = shareTextRes;
        this.shareExtraTextRes = shareExtraTextRes;
        this.shareSubjectRes = shareSubjectRes;
        this.shareChooserTitleRes = shareChooserTitleRes;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        // The body is the two texts joined by one space, so "Try this" and "now" become "Try this
        // now".
        intent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(shareTextRes) + " " + activity.getString(shareExtraTextRes));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(shareSubjectRes));

        // createChooser always shows a picker titled by the fourth resource instead of going
        // straight to a default share target.
        activity.startActivity(Intent.createChooser(intent, activity.getString(shareChooserTitleRes)));

        // False reports the click as not handled by this listener.
        return false;
    }
}
