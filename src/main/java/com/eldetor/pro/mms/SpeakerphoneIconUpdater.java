/*
 * A Runnable that shows the speakerphone-on or speakerphone-off icon on the dialer's speaker
 * button, reading the state from the AudioManager given at construction. run calls that manager
 * without a null check, so it must be non-null. As it touches views, run must execute on the UI
 * thread.
 */
package com.eldetor.pro.mms;

import android.media.AudioManager;
import android.widget.ImageButton;

final class SpeakerphoneIconUpdater implements Runnable
{
	final DialerActivity activity;
	private final AudioManager audioManager;
	
	SpeakerphoneIconUpdater(DialerActivity activity, AudioManager audioManager)
	{
		this.activity = activity;
		this.audioManager = audioManager;
	}
	
	public final void run()
	{
		ImageButton localImageButton = activity.findViewById(R.id.buttonSpeakerphone);
		if (audioManager.isSpeakerphoneOn()) {
			localImageButton.setImageResource(R.drawable.speakerphone_on);
		}
		else {
			localImageButton.setImageResource(R.drawable.speakerphone_off);
		}
	}
}
