/*
 * A long press starts a repeater posted to the view's own message queue, which reports to the
 * listener and reposts itself while the button stays pressed. Lifting or cancelling the touch
 * removes the pending repeater and sends the final call. startTime also serves as the flag that a
 * long press is in progress, and it is reset to 0 after the final call.
 */
package com.welrono.android.dfxplayer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An ImageButton that clicks on a tap. Held, it calls its listener every interval with the time
 * held and the counts 0, 1, 2..., and once more with -1 when it is released.
 */
public class RepeatingImageButton extends ImageButton
{
    private SliderChangeListener listener;
    private long interval = 500;
    private long startTime;
    private int repeatCount;

    private final Runnable repeater = new Runnable()
    {
        public void run()
        {
            doRepeat(false);
            if (isPressed())
            {
                postDelayed(this, interval);
            }
        }
    };

    public RepeatingImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFocusable(true);
        setLongClickable(true);
    }

    public void setRepeatListener(SliderChangeListener l, long interval)
    {
        listener = l;
        this.interval = interval;
    }

    @Override
    public boolean performLongClick()
    {
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeater);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        // The startTime check limits the final -1 call to presses that became long presses, so
        // short taps pass straight on to normal click handling.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && startTime != 0)
        {
            removeCallbacks(repeater);
            doRepeat(true);
            startTime = 0;
        }
        return super.onTouchEvent(event);
    }

    private void doRepeat(boolean last)
    {
        if (listener != null)
        {
            // Example: with interval 500 the counts 0, 1, 2 arrive about 0, 500 and 1000 ms after
            // the long press, then -1 on release; repeatCount only advances on calls that are not
            // final.
            listener.onRepeat(this, SystemClock.elapsedRealtime() - startTime, last ? -1 : repeatCount++);
        }
    }
}
