package com.eldetor.pro.mms;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Active only when the "sendbytouch" preference is true. Otherwise it returns false, so the touch
 * is not consumed.
 */
final class PushToTalkTouchListener implements View.OnTouchListener {
	final HoudiniMmsActivity activity;

	PushToTalkTouchListener(HoudiniMmsActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		try {
			if (!HoudiniMmsActivity.prefs.getBoolean("sendbytouch", false))
				return false;

			activity.findViewById(R.id.btnP2T);

			switch (event.getAction()) {
				// Actions other than down (0) and up (1) are consumed without effect.
				default:
					return true;
				// Position is kept as the x+y sum. Recording starts only when no audioRecorder
				// exists.
				case 0:
					int i = (int) event.getX() + (int) event.getY();
					activity.touchStart = i;

					if (activity.audioRecorder == null) {
						activity.startRecording();
					}

					return true;
				case 1:
					// Example: down at (10,20) gives 30 and up at (80,60) gives 140, a difference
					// of 110, which exceeds 100.
					int j = (int) (event.getX() + event.getY());

					// A large move away from the touch-down point sends with the flag set
					if (Math.abs(activity.touchStart - j) > 100)
						HoudiniMmsActivity.stopRecordingFor(activity, true);
					else {
						HoudiniMmsActivity.stopRecordingFor(activity, false);
					}

					return true;
			}

		} catch (Exception e) {
			Log.e("PushToTalkTouchListener", "Recording failed", e);
			Toast.makeText(activity, "Recording failed", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
