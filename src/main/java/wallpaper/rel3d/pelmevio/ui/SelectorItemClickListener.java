/*
 * Turns a tap on a selector row into SelectorActivity's result: the entry's value goes into a
 * "value" extra, the result is set to RESULT_OK and the activity finishes.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SelectorItemClickListener implements AdapterView.OnItemClickListener
{
    private final SelectorAdapter adapter;

    final SelectorActivity activity;


    SelectorItemClickListener(SelectorActivity activity, SelectorAdapter adapter)
    {
        this.activity = activity;
        this.adapter = adapter;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Rows without an id (-1) are skipped.
        if (id != -1)
        {
            // The row id, not the position, indexes the adapter; for an ArrayAdapter the two match
            // because getItemId returns the position.
            SelectorEntry entry = (SelectorEntry) adapter.getItem((int) id);

            Intent resultIntent = new Intent();

            resultIntent.putExtra("value", entry.getValue());

            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
    }
}
