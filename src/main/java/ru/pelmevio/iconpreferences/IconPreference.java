/*
 * Plain preference row with an icon. The constructor picks a layout that has an ImageView and
 * loads the icon attribute once. Every onBindView then places that drawable after the base class
 * has bound the title and summary.
 */
package ru.pelmevio.iconpreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconPreference extends Preference {
  private Drawable icon;

  public IconPreference(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IconPreference(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    setLayoutResource(IconLayoutIds.icon_preference);

    // defStyle is passed through, so a style can supply the icon when the XML tag does not.
    final TypedArray typedArray = context.obtainStyledAttributes(attrs,
        IconStyleableIds.IconPreference, defStyle, 0);
    icon = typedArray.getDrawable(IconStyleableIds.IconPreference_icon);
    typedArray.recycle();
  }

  @Override
  public void onBindView(final View view) {
    super.onBindView(view);

    final ImageView imageView = (ImageView) view.findViewById(IconViewIds.icon);

    if (imageView != null && icon != null) {
      imageView.setImageDrawable(icon);
    }
  }
}
