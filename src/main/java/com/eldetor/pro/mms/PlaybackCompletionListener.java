/*
 * On playback completion calls AppUtils.stopAudio, but only while HoudiniMmsActivity.mediaPlayer
 * is set; the player passed in is not used.
 */
package com.eldetor.pro.mms;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
	@Override
	public final void onCompletion(MediaPlayer mp)
	{
		if(HoudiniMmsActivity.mediaPlayer != null)
		{
			AppUtils.stopAudio();
		}
	}
}
