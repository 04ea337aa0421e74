/*
 * Copies each user-made SeekBar position into the slider's progress field, which onDialogClosed
 * later divides by resolution. Changes made from code and touch start or stop events are ignored.
 */
package ru.pelmevio.iconpreferences;

import android.widget.SeekBar;

class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
  final SliderPreference slider;

  SliderChangeListener(final SliderPreference slider) {
    this.slider = slider;
  }

  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    if (fromUser) {
      slider.progress = progress;
    }
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {
  }
}
