/*
 * A background thread that downloads one message through MmsDownloadTask, using the URL and row id
 * given at construction and the recipient number of the click listener's activity. Any exception
 * is reported to Crittercism as a handled exception, and then the thread ends.
 */
package com.eldetor.pro.mms;

import android.widget.ListView;

import com.crittercism.app.Crittercism;

final class AttachmentDownloadThread extends Thread {
   private final ListView listView;
   private final String url;
   private final long rowId;
   final AttachmentClickListener clickListener;

   AttachmentDownloadThread(AttachmentClickListener clickListener, ListView listView, String url, long rowId) {
      super();
      this.clickListener = clickListener;
      this.listView = listView;
      this.url = url;
      this.rowId = rowId;
   }

   public final void run() {
      // Threads of this class that share the same list view run their downloads one at a time.
      synchronized(this.listView) {
         MmsDownloadTask downloadTask = new MmsDownloadTask(HoudiniMmsActivity.instance, null, null);

         try {
            HoudiniMmsActivity context = HoudiniMmsActivity.instance;
            String messageUrl = this.url;
            String recipient = this.clickListener.activity.recipientNumber;
            // The cast keeps only the low 32 bits of the row id.
            int messageId = (int)this.rowId;
            downloadTask.downloadMessage(context, messageUrl, recipient, messageId);
         } catch (Exception error) {
            Crittercism.logHandledException(error);
         }

      }
   }
}
