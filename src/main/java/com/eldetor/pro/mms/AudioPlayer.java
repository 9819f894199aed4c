/*
 * Plays one audio file whose path comes in the "filepath" extra, starting playback during
 * onCreate. Through the MediaPlayerControl methods, which forward to the MediaPlayer, it lets a
 * MediaController drive the player. When the player reports it is prepared, onPrepared attaches
 * the controller to the main view and posts ShowDialogRunnable. Leaving the screen hides the
 * controls, stops and releases the player and finishes the activity. The static active flag is set
 * at the end of onCreate and cleared in onStop and onDestroy.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;

import java.io.IOException;

public class AudioPlayer extends Activity implements
        MediaPlayer.OnPreparedListener,
        MediaController.MediaPlayerControl {

    public static String statusText = "";
    /**
     * Set true at the end of onCreate, even after a failed open, and set false in onStop and
     * onDestroy.
     */
    public static Boolean active = false;

    private MediaPlayer mediaPlayer;
    private String filePath;
    private Handler handler = new Handler();
    /**
     * Defaults to PhoneSmall and is replaced by the preference value when reading it succeeds.
     */
    FontSize fontStyle = FontSize.PhoneSmall;

    MediaController controller;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        try {
            this.getTheme().applyStyle((new Preferences(this)).getFontSize().getStyleRes(), true);
            fontStyle = (new Preferences(this)).getFontSize();
        } catch (Exception e) {
            this.getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true);
        }

        setContentView(R.layout.audio_player);

        // The path is read only when there is no saved state.
        if (icicle == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                filePath = extras.getString("filepath");
            }
        }

        TextView title = this.findViewById(R.id.now_playing_text);
        title.setText(filePath);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);

        controller = new MediaController(this);

        try
        {
            // Listen for the player completion event

            mediaPlayer.setOnCompletionListener(new StopPlaybackOnCompletionListener());

            // Set Volume To That of the System Stream

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
            // The float cast keeps the division from truncating to 0. A system volume of 5 out of
            // 7 gives about 0.71 for both channels.
            float level = (float) volume / am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            mediaPlayer.setVolume(level, level);

            // Start Playing The Audio File

            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch (IOException e)
        {
            String msg = "Could not open file " + filePath + " for playback.";
            // On an open failure the activity releases media resources, shows a toast, passes the
            // exception to logHandledException and finishes.
            AppUtils.releaseMediaResources();
            Toast.makeText(this, R.string.failed_to_open_soundfile, Toast.LENGTH_LONG).show();
            Crittercism.logHandledException(e);

            finish();
        }

        // Mark the player as active
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping is wrapped because stop can throw in some player states. Nulling the player
        // after release makes the release in onDestroy skip.
        if (controller != null) controller.hide();
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
        } catch (Exception e) {}

        // Check For Empty Media Player

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Mark the player as inactive

        controller = null;
        active = false;
        // Finishing here means the player screen does not stay in the background.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases only if onStop has not already done so.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        active = false;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch shows the controls. Returning false leaves the event unconsumed.
        if (controller != null) controller.show();
        return false;
    }

    @Override
    public int getAudioSessionId() {return 0;}

    /**
     * This and the other control methods forward to mediaPlayer, so they rely on it being
     * non-null, which holds until onStop.
     */
    @Override
    public void start() {mediaPlayer.start();}

    @Override
    public void pause() { mediaPlayer.pause(); }

    @Override
    public int getDuration() { return mediaPlayer.getDuration(); }

    @Override
    public int getCurrentPosition() { return mediaPlayer.getCurrentPosition(); }

    @Override
    public void seekTo(int pos) { mediaPlayer.seekTo(pos); }

    @Override
    public boolean isPlaying() { return mediaPlayer.isPlaying(); }

    /**
     * No buffering progress is reported.
     */
    @Override
    public int getBufferPercentage() { return 0; }

    @Override
    public boolean canPause() { return true; }

    @Override
    public boolean canSeekBackward() { return true; }

    @Override
    public boolean canSeekForward() { return true; }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        AppUtils.releaseSipResources();

        // The controller is null after onStop, and then no controls are attached.
        if (controller != null) {
            controller.setMediaPlayer(this);
            View anchorView = findViewById(R.id.main_audio_view);
            controller.setAnchorView(anchorView);
        }

        // Posting defers ShowDialogRunnable to a later pass of the main loop instead of running it
        // inside this callback.
        handler.post(new ShowDialogRunnable(this));
    }

}
