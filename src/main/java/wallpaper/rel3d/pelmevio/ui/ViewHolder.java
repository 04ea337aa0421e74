/*
 * Holds a selector row's three child views, cached in its tag.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
}
