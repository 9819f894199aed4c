/*
 * Hold-to-talk button behaviour: pressing starts recording and changes the label, and releasing
 * restores the label and takes the message text.
 */
package com.eldetor.pro.mms;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

final class ManyPushToTalkTouchListener implements View.OnTouchListener {
    final HoudiniMmsManyActivity activity;
    private final ImageButton talkButton;

    ManyPushToTalkTouchListener(HoudiniMmsManyActivity outer, ImageButton btn) {
        activity = outer;
        talkButton = btn;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Button p2tButton = activity.findViewById(R.id.btnP2T);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            p2tButton.setText(R.string.hold_to_talk);
            String message = HoudiniMmsManyActivity.takeMessageText(activity, false);
            // When takeMessageText returns non-empty text, the talk button is hidden and the
            // screen switches to push-to-talk.
            if (message.length() > 0) {
                activity.findViewById(R.id.editTextMessage);
                talkButton.setVisibility(View.INVISIBLE);
                HoudiniMmsManyActivity.switchToPushToTalk(activity);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            p2tButton.setText(R.string.release_to_send);
            // A recorder already in place is left running; if starting a new one fails, the label
            // goes back at once.
            if (activity.recorder == null) {
                if (!activity.startRecording()) {
                    p2tButton.setText(R.string.hold_to_talk);
                }
            }
        }

        // Every touch is consumed, so the button gets no normal click handling.
        return true;
    }
}
