/*
 * Turns the stock horizontal SeekBar upright by swapping width and height when measuring and
 * sizing, and by rotating the canvas before the stock drawing runs. Touches are handled here: the
 * touch height sets the progress, and the stored listener gets start, change and stop calls like a
 * normal drag.
 */
package com.welrono.android.dfxplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom to top. A drag sets the progress from the touch height and reports it to
 * the listener as a user change.
 */
public class VerticalSeekBar extends SeekBar
{
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
    {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Passing the sizes swapped makes the superclass lay its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured as if horizontal, then swapped, so the layout height becomes the track length.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        canvas.rotate(-90);
        // The -90 degree turn moves the drawing above the view, and shifting by the height brings
        // it back so the track runs bottom to top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        {
            return false;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the touch point sets the value too
            case MotionEvent.ACTION_MOVE:
                // The floor of 1 keeps the division below from ever using zero.
                int height = Math.max(getHeight(), 1);
                // Top is max and bottom is zero: with max 24 and height 240, y 0 gives 24, y 60
                // gives 24 - 6 = 18 and y 240 gives 0; the next line clamps touches outside the
                // view.
                int progress = getMax() - Math.round(getMax() * event.getY() / height);
                progress = Math.max(0, Math.min(getMax(), progress));
                // The change is set quietly, then reported once as the user's.
                super.setOnSeekBarChangeListener(null);
                setProgress(progress);
                super.setOnSeekBarChangeListener(listener);
                // Runs the size hook again with the swapped sizes so the superclass places the
                // thumb for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (listener != null)
                {
                    listener.onProgressChanged(this, progress, true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }
}
