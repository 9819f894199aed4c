/*
 * A Runnable that sets the dialer's mute button to the microphone-off or microphone-on icon from
 * the native thread's mute flag. As it touches views, it must run on the UI thread.
 */
package com.eldetor.pro.mms;

import android.widget.ImageButton;

final class MuteIconUpdater implements Runnable
{
	final DialerActivity activity;
	
	MuteIconUpdater(DialerActivity activity)
	{
		this.activity = activity;
	}
	
	public final void run()
	{
		ImageButton localImageButton = activity.findViewById(R.id.buttonMute);
		if (NativeService.getPjThread().isMuted()) {
			localImageButton.setImageResource(R.drawable.microphone_off);
		}
		else {
			localImageButton.setImageResource(R.drawable.microphone_on);
		}
	}
}
