/*
 * Plays queued audio files one after another. enqueue adds a message id and file path to a
 * concurrent queue. run blocks until stop is called, so it belongs on its own thread. It takes the
 * next item only when the single MediaPlayer is idle, playback is not paused, and neither
 * AudioPlayer.active nor HoudiniMmsActivity.isRecording is set. The volatile stopped and paused
 * flags are how other threads control the loop. After the loop ends, run releases the player, so
 * this object cannot play again.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.util.concurrent.ConcurrentLinkedQueue;

import com.crittercism.app.Crittercism;

public final class AudioQueuePlayer implements Runnable {
   HoudiniMmsActivity activity = null;
   Intent intent = null;
   Handler handler = null;
   private long messageId = -1L;
   private volatile boolean stopped = false;
   private volatile boolean paused = false;
   private Context context = null;
   private MediaPlayer player = new MediaPlayer();
   public ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

   public AudioQueuePlayer(Context context) {
      this.context = context;
   }

   public final void run() {
      try {
         while(!this.stopped) {
            // Checks every 500 ms while a file plays; isPlaying is the only end-of-track signal,
            // since no completion listener is set.
            while(this.player.isPlaying() && !this.stopped) {
               Thread.sleep(500L);
            }

            if(this.stopped) {
               break;
            }

            // resume only clears this flag without restarting the paused player, so the loop then
            // moves on to the next queued file.
            while(this.paused && !this.stopped) {
               Thread.sleep(500L);
            }

            if(this.stopped) {
               break;
            }

            if(!AudioPlayer.active && !HoudiniMmsActivity.isRecording) {
               // Items stay queued while another player or a recording is active; an empty queue
               // backs off for 300 ms before polling again.
               ContentValues values = (ContentValues)this.queue.poll();
               if(values == null) {
                  Thread.sleep(300L);
               } else {
                  String filePath = values.getAsString("filepath");
                  // enqueue always stores both keys; this read sits outside the inner try, so an
                  // exception here would end the whole loop via the outer catch.
                  long queuedMessageId = values.getAsLong("messageid").longValue();

                  try {
                     // The inner catch keeps the loop alive when one file fails to load, and that
                     // message is then never marked read.
                     this.player.reset();
                     this.player.setDataSource(filePath);
                     AudioManager audioManager = (AudioManager)this.context.getSystemService("audio");
                     int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                     // Example: system volume 5 of a maximum of 7 gives 5/7, about 0.71, for both
                     // channels.
                     float level = (float)streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                     this.player.setVolume(level, level);
                     this.player.prepare();
                     this.player.start();
                     (new MessageStore(this.context)).markRead(queuedMessageId);
                     AppUtils.refreshChatState(true);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      } catch (Exception e) {
         Crittercism.logHandledException(e);
      }

      // Reached however the loop ends, whether through stop or an exception.
      this.player.release();
   }

   public final void pause() {
      this.player.pause();
      this.paused = true;
   }

   public final void resume() {
      this.paused = false;
   }

   /**
    * The flag is set first so the loop exits even if player.stop throws IllegalStateException, for
    * instance when nothing has been prepared.
    */
   public final void stop() {
      this.stopped = true;
      try {
         this.player.stop();
      } catch (IllegalStateException e) {
      }
   }

   /**
    * ConcurrentLinkedQueue lets any thread add items while run polls them.
    */
   public final void enqueue(long messageId, String filePath) {
      ContentValues values = new ContentValues();
      values.put("messageid", Long.valueOf(messageId));
      values.put("filepath", filePath);
      this.queue.add(values);
   }
}
