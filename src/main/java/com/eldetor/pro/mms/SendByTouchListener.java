/*
 * Touch-to-record behaviour for the send control when the sendbytouch preference is on. Pressing
 * starts a recording if none exists, and releasing passes true or false to takeMessageText
 * depending on how far the finger moved. With the preference off, the listener returns false and
 * the view handles touches normally.
 */
package com.eldetor.pro.mms;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.crittercism.app.Crittercism;

final class SendByTouchListener implements View.OnTouchListener {
    final HoudiniMmsManyActivity activity;

    SendByTouchListener(HoudiniMmsManyActivity outer) {
        activity = outer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean touchSendEnabled = false;

        try {
            touchSendEnabled = PreferenceManager.getDefaultSharedPreferences(
                    HoudiniMmsManyActivity.context).getBoolean("sendbytouch", false);

            if (touchSendEnabled) {
                activity.findViewById(R.id.btnP2T);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int posX = (int) event.getX();
                        int posY = (int) event.getY();
                        // The position is kept as the sum x plus y, not as a point; for example, a
                        // press at (50, 60) stores 110.
                        activity.touchStartPosition = posX + posY;
                        if (activity.recorder == null) {
                            activity.startRecording();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        int currentPos = (int) (event.getX() + event.getY());
                        // A release at (200, 60) gives 260, a difference of 150 that exceeds 100,
                        // so true is passed; smaller moves pass false.
                        if (Math.abs(activity.touchStartPosition - currentPos) > 100) {
                            HoudiniMmsManyActivity.takeMessageText(activity, true);
                        } else {
                            HoudiniMmsManyActivity.takeMessageText(activity, false);
                        }
                        break;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Errors are reported through Crittercism, and the event is still consumed.
            Crittercism.logHandledException(e);
        }

        return true;
    }
}
