/*
 * Custom view that keeps both thumbs as fractions from 0 to 1 of the bar and turns them into
 * values between min and max only when asked. Touch events pick the nearer thumb, move it with the
 * finger and keep the two thumbs from crossing. The listener is told on release and, if enabled,
 * during the drag. Drawing maps the same fractions to pixels inside a margin of one thumb radius
 * at each end.
 */
package ru.alrafen.in.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range between min and max, drawn in the given colour.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final double min;
    private final double max;
    private final int color;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp turned into pixels; it also sets the end margins and the view height.
     */
    private final float thumbRadius;

    // positions of the thumbs, 0..1 along the bar
    private double selectedMin = 0d;
    /**
     * selectedMin never exceeds selectedMax, because every setter and trackTouch clamps one
     * against the other.
     */
    private double selectedMax = 1d;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;
    // the thumb being dragged: -1 none, 0 min, 1 max
    private int pressedThumb = -1;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context, int color) {
        super(context);
        this.min = absoluteMin.doubleValue();
        this.max = absoluteMax.doubleValue();
        this.color = color;
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the current max, so to set a range wholly above the current one call
        // setSelectedMaxValue first, or min is pinned to the old max.
        selectedMin = Math.min(toNormalized(value.doubleValue()), selectedMax);
        // Only redraws; the listener is not called for values set in code.
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.max(toNormalized(value.doubleValue()), selectedMin);
        invalidate();
    }

    private double toNormalized(double value) {
        // Equal bounds would divide by zero, so every value maps to 0.
        if (max == min) {
            return 0d;
        }
        // Example: min 100, max 500 and value 200 give (200 - 100) / 400 = 0.25; values outside
        // the bounds clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (value - min) / (max - min)));
    }

    /**
     * Back to a price: the bar is only made with Float bounds.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Example: 0.25 with min 100 and max 500 gives 200.0f.
        return (T) Float.valueOf((float) (min + normalized * (max - min)));
    }

    private float toScreen(double normalized) {
        // Example: a width of 424 px and a radius of 12 leave 400 px of track, so 0.25 sits at 12
        // + 100 = 112 px.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalizedFromScreen(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0, so the track length is negative and touches map to 0.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is fixed at three radii, e.g. 36 px at radius 12, whatever the height spec says.
        int height = (int) (thumbRadius * 3);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float lineHeight = thumbRadius / 3;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);

        paint.setColor(color);
        canvas.drawRect(toScreen(selectedMin), centerY - lineHeight / 2, toScreen(selectedMax), centerY + lineHeight / 2, paint);

        // Thumbs are drawn last so they cover the track ends; the pressed one is filled with
        // color.
        drawThumb(canvas, toScreen(selectedMin), centerY, pressedThumb == 0);
        drawThumb(canvas, toScreen(selectedMax), centerY, pressedThumb == 1);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? color : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius, paint);
        // The ring is drawn at seven eighths of the radius with a stroke of a quarter radius, so
        // its outer edge lands exactly on the thumb's edge.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thumbRadius / 4);
        paint.setColor(color);
        canvas.drawCircle(x, y, thumbRadius - thumbRadius / 8, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false, so the touch can go to other views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb; on a tie the one that can still move that way
                float x = event.getX();
                float toMin = Math.abs(x - toScreen(selectedMin));
                float toMax = Math.abs(x - toScreen(selectedMax));
                // Example: both thumbs at 112 px and a touch at 100 px give equal distances of 12
                // with x to the left, so the min thumb is taken; a touch at 124 px takes the max
                // thumb.
                if (toMin < toMax || (toMin == toMax && x < toScreen(selectedMin))) {
                    pressedThumb = 0;
                } else {
                    pressedThumb = 1;
                }
                // Keeps a scrolling parent from taking the drag away from the thumb.
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != -1) {
                    trackTouch(event);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != -1) {
                    // The last position is applied before pressedThumb is cleared, since
                    // trackTouch reads it.
                    trackTouch(event);
                    pressedThumb = -1;
                    invalidate();
                    notifyListener();
                }
                break;
        }
        // Returns true for every action so this view keeps getting the rest of the gesture.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        double value = toNormalizedFromScreen(event.getX());
        if (pressedThumb == 0) {
            // Each thumb is clamped against the other, so dragging one past the other stops them
            // at the same value.
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
