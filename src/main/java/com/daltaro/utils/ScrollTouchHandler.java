/*
 * Turns vertical touch drags into StageAnimator calls: each move reports the finger travel since
 * the last event, e.g. startY 300 to y 280 gives dragBy(20), and down or up calls
 * settleAfterDrag(0) while a move calls settleAfterDrag(1).
 */
package com.daltaro.utils;

import android.view.MotionEvent;

import com.daltaro.activities.StageAnimator;

public class ScrollTouchHandler
{
    private StageAnimator host = null;

    private float startY = 0.0f;

    public ScrollTouchHandler(StageAnimator view)
    {
        host = view;
    }

    public void onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                host.settleAfterDrag(1);
                float y = ev.getY();
                host.dragBy((int) (startY - y));
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // falls through
            case MotionEvent.ACTION_UP:
                host.settleAfterDrag(0);
                break;
        }
    }
}
