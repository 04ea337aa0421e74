/*
 * Stores a float from 0 to 1 and edits it in a dialog. onCreateDialogView scales value by
 * resolution into progress and a SeekBar, and SliderChangeListener copies user moves back into
 * progress. onDialogClosed divides again and, on the positive button, saves the result through
 * setValue. While entries is set, getSummary picks one entry by value.
 */
package ru.pelmevio.iconpreferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

public class SliderPreference extends DialogPreference {
  protected CharSequence[] entries;

  /**
   * Number of SeekBar steps. loadAttributes replaces it with the resolution attribute or 10, so
   * 10000 remains only if reading the summary array throws first.
   */
  protected int resolution = 10000;
  protected float value;

  protected int progress;

  private Drawable icon;

  public SliderPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(context, attrs);
  }

  public SliderPreference(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    loadAttributes(context, attrs);
  }

  private void loadAttributes(final Context context, final AttributeSet attrs) {
    setLayoutResource(IconLayoutIds.icon_preference);
    setDialogLayoutResource(IconLayoutIds.slider_preference_dialog);

    final TypedArray typedArraySlider = context.obtainStyledAttributes(attrs,
        IconStyleableIds.SliderPreference);
    try {
      setEntries(typedArraySlider.getTextArray(IconStyleableIds.SliderPreference_android_summary));
      resolution = attrs.getAttributeIntValue("sliderpreference", "resolution", 10);
    } catch (final Exception e) {
    }
    typedArraySlider.recycle();

    final TypedArray typedArrayIcon = context.obtainStyledAttributes(attrs,
        IconStyleableIds.IconPreference);
    try {
      icon = typedArrayIcon.getDrawable(IconStyleableIds.IconPreference_icon);
    } catch (final Exception e) {
    }
    typedArrayIcon.recycle();
  }

  public void setValue(float v) {
    // Clamps first, so 1.4 is stored as 1.0. It persists even an unchanged value, but calls
    // notifyChanged only on a change.
    v = Math.max(0.0f, Math.min(v, 1.0f));

    if (shouldPersist()) {
      persistFloat(v);
    }

    if (v != value) {
      value = v;
      notifyChanged();
    }
  }

  public void setEntries(final CharSequence[] entries) {
    this.entries = entries;
  }

  @Override
  public CharSequence getSummary() {
    if (entries != null && entries.length > 0) {
      // Splits 0..1 into equal bands, one per entry: with three entries, 0.5 gives (int)1.5 = 1,
      // and 1.0 gives 3, capped to index 2.
      final int i = Math.min((int) (value * entries.length), entries.length - 1);
      return entries[i];
    }
    return super.getSummary();
  }

  @Override
  public void onBindView(final View view) {
    super.onBindView(view);

    final ImageView imageView = (ImageView) view.findViewById(IconViewIds.icon);

    if (imageView != null && icon != null) {
      imageView.setImageDrawable(icon);
    }
  }

  @Override
  protected View onCreateDialogView() {
    // Truncates, so 0.37 with resolution 10 opens at step 3 and is saved back as 0.3 if confirmed.
    progress = (int) (value * resolution);

    final View view = super.onCreateDialogView();
    final SeekBar seekBarPref = (SeekBar) view.findViewById(IconViewIds.slider_preference_seekbar);
    seekBarPref.setMax(resolution);
    seekBarPref.setProgress(progress);
    seekBarPref.setOnSeekBarChangeListener(new SliderChangeListener(this));

    return view;
  }

  @Override
  protected void onDialogClosed(final boolean positiveResult) {
    final float v = (float) progress / resolution;

    if (positiveResult) {
      // A change listener returning false keeps the old value; cancelling skips both.
      if (callChangeListener(v)) {
        setValue(v);
      }
    }

    super.onDialogClosed(positiveResult);
  }

  @Override
  protected Object onGetDefaultValue(final TypedArray a, final int index) {
    return a.getFloat(index, 0.0f);
  }

  @Override
  protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
    setValue(restoreValue ? getPersistedFloat(value) : (Float) defaultValue);
  }

  @Override
  public void setSummary(final int summaryResId) {
    try {
      final Resources r = getContext().getResources();
      // A string-array id becomes the entry list and leaves the plain summary untouched. Any other
      // id throws and is set as ordinary summary text.
      setEntries(r.getStringArray(summaryResId));
    } catch (final Exception e) {
      super.setSummary(summaryResId);
    }
  }

  @Override
  public void setSummary(final CharSequence summary) {
    super.setSummary(summary);
    // Clearing entries makes getSummary return this text instead of an entry.
    entries = null;
  }
}
