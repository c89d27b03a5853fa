// Stand-in for the RangeSeekBar library's thumb class SeekBar (com.jaygoo.widget).
package com.jaygoo.widget;

import android.view.View;

/** One thumb of a RangeSeekBar; holds the text drawn above it. */
public class SeekBar {
    private final View owner;
    private String text;

    SeekBar(View owner) {
        this.owner = owner;
    }

    /** Sets the text drawn above this thumb. */
    public void setIndicatorText(String text) {
        this.text = text;
        owner.invalidate();
    }

    public String getText() {
        return text;
    }
}
