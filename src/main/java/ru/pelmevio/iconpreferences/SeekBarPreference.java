/*
 * Maps a stored integer in min..max onto a SeekBar whose range always starts at 0, offsetting by
 * min in both directions: the bar gets max - min as its maximum and value - min as its progress,
 * and a progress p stands for p + min. For example, min 10 and max 50 give a bar of 0..40, and a
 * value of 25 shows as progress 15. Each accepted change goes through setValue, which clamps,
 * persists and refreshes the shown number.
 */
package ru.pelmevio.iconpreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Preference laid out with seek_bar_preference that stores a whole number from min to max. The
 * current value shows between its units. Range and units come from android:max and the literal
 * namespace "seekbarpreference" (min, unitsLeft, unitsRight).
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
  private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  private static final String SEEKBAR_NS = "seekbarpreference";

  protected int min;
  protected int max;
  protected int value;
  private String unitsLeft;
  private String unitsRight;
  private TextView valueView;

  public SeekBarPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setLayoutResource(IconLayoutIds.seek_bar_preference);
    // min falls back to 0 and max to 100 when the attribute is absent.
    min = attrs.getAttributeIntValue(SEEKBAR_NS, "min", 0);
    max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    unitsLeft = attrs.getAttributeValue(SEEKBAR_NS, "unitsLeft");
    unitsRight = attrs.getAttributeValue(SEEKBAR_NS, "unitsRight");
  }

  @Override
  protected void onBindView(final View view) {
    super.onBindView(view);

    final SeekBar seekBar = (SeekBar) view.findViewById(IconViewIds.seekBarPrefSeekBar);
    // The listener is detached while the range and progress are set, so these programmatic changes
    // do not reach onProgressChanged and get persisted again.
    seekBar.setOnSeekBarChangeListener(null);
    seekBar.setMax(max - min);
    seekBar.setProgress(value - min);
    seekBar.setOnSeekBarChangeListener(this);

    ((TextView) view.findViewById(IconViewIds.seekBarPrefUnitsLeft)).setText(unitsLeft);
    ((TextView) view.findViewById(IconViewIds.seekBarPrefUnitsRight)).setText(unitsRight);
    // Kept so that setValue can refresh the text after binding; it stays null until the first
    // bind, hence the check there.
    valueView = (TextView) view.findViewById(IconViewIds.seekBarPrefValue);
    valueView.setText(String.valueOf(value));
  }

  /**
   * With min 10 and max 50, setValue(70) stores 50 and setValue(3) stores 10.
   */
  public void setValue(int v) {
    // Clamps to min..max before persisting.
    value = Math.max(min, Math.min(v, max));
    persistInt(value);
    if (valueView != null) {
      valueView.setText(String.valueOf(value));
    }
  }

  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    // A change listener can veto, and the bar then goes back to the stored value.
    if (callChangeListener(progress + min)) {
      setValue(progress + min);
    } else {
      seekBar.setProgress(value - min);
    }
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {
    // The preference is refreshed once, when the drag ends, rather than on every progress step.
    notifyChanged();
  }

  @Override
  protected Object onGetDefaultValue(final TypedArray a, final int index) {
    // Reads the XML default value, with min when none is given.
    return a.getInt(index, min);
  }

  @Override
  protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
    // When restoring, a missing persisted int falls back to the current value field; otherwise the
    // default from onGetDefaultValue is used.
    setValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
  }
}
