// Stand-in for the RangeSeekBar library's OnRangeChangedListener (com.jaygoo.widget).
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    /** Start of a drag on one thumb. */
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    /** End of a drag on one thumb. */
    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
