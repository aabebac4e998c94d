/* Stand-in for IndicatorSeekBar's OnSeekChangeListener: told of each progress change and of the start and end of a drag. */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
