// Stand-in for the RangeSeekBar library's two-thumb slider (com.jaygoo.widget.RangeSeekBar).
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private final SeekBar leftBar = new SeekBar(this);
    private final SeekBar rightBar = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float radius;
    private OnRangeChangedListener listener;
    private float min = 0f;
    private float max = 100f;
    private float minInterval = 0f;
    private float left = 0f;
    private float right = 100f;
    private SeekBar dragging;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // The attributes go only to View. The real library reads its own range, thumb and
        // indicator attributes from them, so those set in layout XML have no effect here.
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        radius = 10 * density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the range and the smallest allowed distance between the thumbs. */
    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = Math.max(min, max);
        this.minInterval = Math.max(0f, minInterval);
        left = clamp(left, this.min, this.max - gap());
        right = clamp(right, left + gap(), this.max);
        invalidate();
    }

    /** Moves both thumbs and reports the change as not coming from the user. */
    public void setProgress(float leftValue, float rightValue) {
        left = clamp(leftValue, min, max - gap());
        right = clamp(rightValue, left + gap(), max);
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public SeekBar getLeftSeekBar() {
        return leftBar;
    }

    public SeekBar getRightSeekBar() {
        return rightBar;
    }

    public float getLeftValue() {
        return left;
    }

    public float getRightValue() {
        return right;
    }

    /** minInterval, but never more than the whole range. */
    private float gap() {
        return Math.min(minInterval, max - min);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private float trackStart() {
        return getPaddingLeft() + radius;
    }

    private float trackLength() {
        return getWidth() - getPaddingRight() - radius - trackStart();
    }

    private float xOf(float value) {
        float span = max - min;
        return trackStart() + (span <= 0 ? 0 : (value - min) / span * trackLength());
    }

    private float valueOf(float x) {
        float len = trackLength();
        return len <= 0 ? min : min + clamp((x - trackStart()) / len, 0f, 1f) * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 48dp plus padding, rather than derived from thumb and indicator sizes
        // as in the real library.
        int height = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - xOf(left));
                float toRight = Math.abs(x - xOf(right));
                boolean pickLeft = toLeft < toRight || (toLeft == toRight && x < xOf(left));
                dragging = pickLeft ? leftBar : rightBar;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, pickLeft);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == null) return false;
                if (dragging == leftBar) left = clamp(valueOf(x), min, right - gap());
                else right = clamp(valueOf(x), left + gap(), max);
                invalidate();
                if (listener != null) listener.onRangeChanged(this, left, right, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == null) return false;
                boolean wasLeft = dragging == leftBar;
                dragging = null;
                if (listener != null) listener.onStopTrackingTouch(this, wasLeft);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Draws only a plain track, the selected span, two circular thumbs and their texts; the real
     * library's tick marks, steps and indicator bubbles are not drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float cy = (top + getHeight() - getPaddingBottom()) / 2f + paint.getTextSize() / 2f;
        float end = trackStart() + trackLength();
        float lx = xOf(left);
        float rx = xOf(right);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), cy, end, cy, paint);
        paint.setColor(0xFF4A90E2);
        canvas.drawLine(lx, cy, rx, cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(lx, cy, radius, paint);
        canvas.drawCircle(rx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF4A90E2);
        canvas.drawCircle(lx, cy, radius, paint);
        canvas.drawCircle(rx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        drawText(canvas, leftBar.getText(), lx, cy - radius - 4 * density);
        drawText(canvas, rightBar.getText(), rx, cy - radius - 4 * density);
    }

    /** Draws text centred over x, kept inside the view horizontally. */
    private void drawText(Canvas canvas, String text, float x, float baseline) {
        if (text == null || text.isEmpty()) return;
        float half = paint.measureText(text) / 2f;
        canvas.drawText(text, clamp(x, half, Math.max(half, getWidth() - half)), baseline, paint);
    }
}
