/*
 * Hold-to-talk touch handler. Touch-down stores the x+y position and starts recording if none is
 * running. Touch-up restores the button label and stops recording, passing true when the finger
 * ended more than 100 away from where it went down.
 */
package com.eldetor.pro.mms;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

final class HoldToTalkTouchListener implements View.OnTouchListener {
	final HoudiniMmsActivity activity;

	private final ImageView imageView;

	HoldToTalkTouchListener(HoudiniMmsActivity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

@Override
	public final boolean onTouch(View view, MotionEvent event) {
		Button btnP2T = activity.findViewById(R.id.btnP2T);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			btnP2T.setText(R.string.hold_to_talk);
			btnP2T.setTextColor(Color.BLACK);

			// Uses the same x+y measure as touch-down. For example, down at (50,60) gives 110 and
			// up at (200,60) gives 260; the difference of 150 takes the true path.
			int i = (int) (event.getX() + event.getY());

			String str = null;
			if (Math.abs(activity.touchStart - i) > 100)
				str = HoudiniMmsActivity.stopRecordingFor(activity, true);
			else {
				str = HoudiniMmsActivity.stopRecordingFor(activity, false);
			}

			// A non-empty stopRecordingFor result hides the image and clears the input. An empty one
			// leaves both.
			if (str.length() > 0) {
				activity.findViewById(R.id.editTextMessage);

				imageView.setVisibility(View.INVISIBLE);
				HoudiniMmsActivity.enableVoiceModeOf(activity);
			}

			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int j = (int) event.getX() + (int) event.getY();

			activity.touchStart = j;
			if (activity.audioRecorder == null) {
				// If starting fails, the label is reset at once, since no recording will follow to
				// change it.
				boolean bool = activity.startRecording();

				if (!bool) {
					btnP2T.setText(R.string.hold_to_talk);
					btnP2T.setTextColor(Color.BLACK);
				}
			}
		}

		// Every other action, including moves, is consumed as well, so the view keeps receiving
		// the gesture.
		return true;
	}
}
