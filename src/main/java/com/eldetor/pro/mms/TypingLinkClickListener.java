/*
 * Click handler for the typing and status line, acting on whatever prompt that line currently
 * contains. An invite prompt fills the message field with the invitation text and sends it. An
 * upgrade prompt shows a progress dialog and starts PurchaseLaunchTask on a new thread. The two
 * checks are independent, so a line holding both prompts triggers both actions.
 */
package com.eldetor.pro.mms;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

final class TypingLinkClickListener implements View.OnClickListener {
	final HoudiniMmsActivity activity;

	TypingLinkClickListener(HoudiniMmsActivity activity) {
		this.activity = activity;
	}

@Override
	public final void onClick(View view) {
		TextView textViewTyping = activity.findViewById(R.id.textViewTyping);

		// The check is a substring match, since TypingStatusUpdater can embed the prompt inside
		// longer status text.
		if (textViewTyping.getText().toString().indexOf(HoudiniMmsActivity.instance.getResources().getString(R.string.click_to_invite)) != -1) {
			try {
				EditText editText = activity.findViewById(R.id.editTextMessage);

				editText.setText(R.string.invitation_text);

				if ((NativeService.callActive) || (NativeService.sendMethod == 2))
					activity.sendMessage();
				else
					activity.sendMessage();
			} catch (Exception ignored) {
			}
		}

		if (textViewTyping.getText().toString().indexOf(HoudiniMmsActivity.instance.getResources().getString(R.string.touch_to_upgrade_to_premium)) != -1) {
			try {
				ProgressDialog progressDialog = ProgressDialog.show(HoudiniMmsActivity.instance,
						HoudiniMmsActivity.instance.getResources().getString(R.string.please_wait),
						HoudiniMmsActivity.instance.getResources().getString(R.string.upgrade_to_premium));

				// The dialog is created here on the UI thread and dismissed by the task once the
				// purchase screen is requested.
				new Thread(new PurchaseLaunchTask(this, progressDialog)).start();
			} catch (Exception ignored) {
			}
		}
	}
}
