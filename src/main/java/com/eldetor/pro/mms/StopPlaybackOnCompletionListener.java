/*
 * Calls stop on the player whose playback has just completed.
 */
package com.eldetor.pro.mms;

import android.media.MediaPlayer;

final class StopPlaybackOnCompletionListener implements MediaPlayer.OnCompletionListener
{
	@Override
	public final void onCompletion(MediaPlayer mp)
	{
		mp.stop();
	}
}
