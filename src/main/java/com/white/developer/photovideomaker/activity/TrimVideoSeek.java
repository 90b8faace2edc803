/*
 * Draws a gray track, a cyan range between two blue thumbs and an optional red playing mark, and
 * turns touches into left and right values in 0..maxValue. Touches and the two progress setters
 * all end in changed(), which tells the listener and redraws. Each setter clamps its thumb against
 * the other thumb and against the range ends; the playing mark is set apart from them and never
 * reaches the listener.
 */
package com.white.developer.photovideomaker.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// The trim bar: a finger drags two thumbs over 0..max; a thin mark shows the playing position.
public class TrimVideoSeek extends View {
    /**
     * Thumb width in pixels; the track runs from THUMB to width minus THUMB, and values map onto
     * that inner span.
     */
    private static final int THUMB = 24;
    private final Paint paint = new Paint();
    private SeekBarChangeListener listener;
    /**
     * right starts at 0, so until the right progress is set, setLeftProgress clamps left to 0;
     * playing at -1 means no mark is drawn.
     */
    private int maxValue = 100, minDiff, left, right, playing = -1;
    private boolean sliceBlocked, leftDragged;

    public TrimVideoSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setProgressMinDiff(int minDiff) {
        this.minDiff = minDiff;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public int getLeftProgress() {
        return left;
    }

    public void setLeftProgress(int progress) {
        // Example: with right 60000 and minDiff 12000, a left of 70000 becomes 48000 and a
        // negative one 0.
        left = Math.max(0, Math.min(progress, right - minDiff));
        changed();
    }

    public void setRightProgress(int progress) {
        // Right is raised to left + minDiff, then capped at maxValue; the cap wins when both bind.
        right = Math.min(maxValue, Math.max(progress, left + minDiff));
        changed();
    }

    public void videoPlayingProgress(int progress) {
        playing = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        videoPlayingProgress(-1);
    }

    private void changed() {
        if (listener != null) listener.SeekBarValueChanged(left, right);
        invalidate();
    }

    private float xOf(int value) {
        // Example: width 248 and maxValue 60000 put value 30000 at 24 + 30000 * 200 / 60000 = 124.
        return THUMB + (float) value * (getWidth() - 2 * THUMB) / maxValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture from its ACTION_DOWN on, so no thumb moves while
        // blocked.
        if (sliceBlocked) return false;
        // Inverse of xOf, truncated to int; touches outside the track give values below 0 or above
        // maxValue, which the setters clamp.
        int value = (int) ((event.getX() - THUMB) * maxValue / (getWidth() - 2 * THUMB));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The nearer thumb is chosen once, on ACTION_DOWN, and keeps the moves and the up that
            // follow; on a tie the right thumb is taken.
            leftDragged = Math.abs(value - left) < Math.abs(value - right);
        }
        if (leftDragged) setLeftProgress(value);
        else setRightProgress(value);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = xOf(left), r = xOf(right), h = getHeight();
        paint.setColor(Color.GRAY);
        canvas.drawRect(THUMB, h / 3, getWidth() - THUMB, h * 2 / 3, paint);
        paint.setColor(Color.CYAN);
        canvas.drawRect(l, h / 3, r, h * 2 / 3, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(l - THUMB, 0, l, h, paint);
        canvas.drawRect(r, 0, r + THUMB, h, paint);
        paint.setColor(Color.RED);
        // A 4-pixel red line centred on the playing position, skipped while playing is negative,
        // as removeVideoStatusThumb makes it.
        if (playing >= 0) canvas.drawRect(xOf(playing) - 2, 0, xOf(playing) + 2, h, paint);
    }
}
