/*
 * Moves a floating view held by the window manager by turning raw touch movement into offsets on
 * its window layout parameters. A down event records the window's starting position and the
 * finger's starting position. Each move event adds the finger's travel since the down event to
 * that start and pushes the new layout to the window manager.
 */
package com.eldetor.pro.mms;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Lets the user drag the floating call button around the screen.
 */
final class ActiveCallButtonDragListener implements android.view.View.OnTouchListener {

    /**
     * Window position captured at the last ACTION_DOWN. Each move is measured from this point, not
     * from the previous move, so int truncation does not build up over a drag.
     */
    private int startX;
	private int startY;
	private float touchX;
	private float touchY;
	final ActiveCallButton button;
    private WindowManager.LayoutParams layoutParams;

    ActiveCallButtonDragListener(ActiveCallButton callButton, WindowManager.LayoutParams layoutparams) {
        button = callButton;
        layoutParams = layoutparams;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        switch (motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = layoutParams.x;
                startY = layoutParams.y;
                touchX = motionevent.getRawX();
                touchY = motionevent.getRawY();
                // attached is cleared on each touch down and set by any move, so it ends a gesture
                // true only if the window was dragged.
                button.attached = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: start x 100, finger down at raw 40.0 and now at 65.7, giving 100 +
                // (int) 25.7 = 125.
                layoutParams.x = startX + (int)(motionevent.getRawX() - touchX);
                layoutParams.y = startY + (int)(motionevent.getRawY() - touchY);
                button.windowManager.updateViewLayout(button.bubbleView, layoutParams);
                button.attached = true;
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling, such as
        // clicks, still runs.
        return false;
    }
}
