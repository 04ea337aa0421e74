/*
 * Fills list rows for a selector: each SelectorEntry supplies a title, a subtitle and an icon
 * resource. Rows are inflated from the layout given to the constructor and then reused. Each row's
 * child views are cached in a ViewHolder stored in the row's tag, so the view lookups run once per
 * inflated row.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.scene.GlUtils;

public final class SelectorAdapter extends ArrayAdapter<SelectorEntry>
{
    private final int layoutResId;

    public SelectorAdapter(Context context, int layoutResource)
    {
        // Zero goes to ArrayAdapter as its layout because getView inflates layoutResId itself and
        // never asks the superclass to build a row.
        super(context, 0);
        this.layoutResId = layoutResource;
    }

    private View ensureView(View convertView)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null parent means the root layout parameters of the inflated layout are not
            // applied; recycled rows skip this step entirely.
            convertView = inflater.inflate(layoutResId, null);
        }

        return convertView;
    }

    private ViewHolder getViewHolder(View view)
    {
        ViewHolder viewHolder;
        Object tag = view.getTag();

        if (tag != null && tag instanceof ViewHolder)
        {
            viewHolder = (ViewHolder)tag;
        }
        else
        {
            viewHolder = new ViewHolder();

            // The three ids come from the strings passed to GlUtils.getResourceId, and the holder
            // is then put in the tag so later calls take the first branch.
            viewHolder.titleView = (TextView) view.findViewById(GlUtils.getResourceId("id", "selector_entry_title"));
            viewHolder.subtitleView = (TextView) view.findViewById(GlUtils.getResourceId("id", "selector_entry_subtitle"));
            viewHolder.iconView = (ImageView) view.findViewById(GlUtils.getResourceId("id", "selector_entry_icon"));

            view.setTag(viewHolder);
        }

        return viewHolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        convertView = ensureView(convertView);
        ViewHolder viewHolder = getViewHolder(convertView);

        // Set the data.
        SelectorEntry item = getItem(position);

        viewHolder.titleView.setText(item.getTitle());
        String subtitle = item.getSubtitle();

        viewHolder.subtitleView.setText(subtitle);
        viewHolder.iconView.setImageResource(item.getIconResId());

        return convertView;
    }
}
