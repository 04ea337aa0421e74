/*
 * Checkbox preference that also shows a drawable. The constructor switches to a layout with an
 * ImageView and reads the icon attribute once. Each bind then copies that drawable into the view
 * after the standard checkbox binding.
 */
package ru.pelmevio.iconpreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconCheckBoxPreference extends CheckBoxPreference {
  private Drawable icon;

  public IconCheckBoxPreference(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IconCheckBoxPreference(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    setLayoutResource(IconLayoutIds.icon_checkbox_preference);

    final TypedArray typedArray = context.obtainStyledAttributes(attrs,
        IconStyleableIds.IconPreference, defStyle, 0);
    icon = typedArray.getDrawable(IconStyleableIds.IconPreference_icon);
    typedArray.recycle();
  }

  @Override
  protected void onBindView(final View view) {
    super.onBindView(view);

    final ImageView imageView = (ImageView) view.findViewById(IconViewIds.icon);

    // Skips the icon when the layout lacks the view or no icon attribute was given, which leaves
    // the layout's own image.
    if (imageView != null && icon != null) {
      imageView.setImageDrawable(icon);
    }
  }
}
