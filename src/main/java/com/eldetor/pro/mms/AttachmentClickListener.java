/*
 * Handles a tap on a row of the message list. It reads the row's ContentValues from the
 * MessageViewHolder stored as the tapped view's tag. Unless the activity reports a swipe, it picks
 * one action from attachment_type, status and attachment_downloaded: raise the message limit and
 * reload, fetch the message on an AttachmentDownloadThread, start a MediaDownloadTask, or preview
 * or open an attachment that is already downloaded. Recipient name and number are read from the
 * owning HoudiniMmsActivity at tap time.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class AttachmentClickListener implements android.widget.AdapterView.OnItemClickListener {
   private final ListView listView;
   final HoudiniMmsActivity activity;

   AttachmentClickListener(HoudiniMmsActivity activity, ListView listView) {
      this.activity = activity;
      this.listView = listView;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      ContentValues row = ((MessageViewHolder)view.getTag()).messageValues;
      // handleSwipe is called on every tap that has a row. The tap goes on only when it returns
      // false, that is when no swipe was seen.
      if(row != null && !this.activity.handleSwipe()) {
         // Rows whose attachment_type reads "3" raise the activity's message limit by the
         // max_messages preference and reload. With the default "20", a limit of 20 becomes 40. A
         // preference that is not a whole number makes parseLong throw.
         if(row.getAsString("attachment_type").equals("3")) {
            this.listView.getAdapter().getCount();
            String maxMessages = HoudiniMmsActivity.prefs.getString("max_messages", "20");
            long previousLimit = this.activity.maxMessages;
            HoudiniMmsActivity owner = this.activity;
            owner.maxMessages += Long.parseLong(maxMessages);
            this.activity.refreshMessages(true, true);
            AppUtils.stopAudio();
         } else {
            int attachmentType = row.getAsInteger("attachment_type").intValue();
            String attachmentUrl = row.getAsString("attachment_url");
            long rowId = row.getAsLong("rowid").longValue();
            int downloaded = row.getAsInteger("attachment_downloaded").intValue();
            int status = row.getAsInteger("status").intValue();
            // Type 7 rows are fetched only when status is 2. The row text is set to the
            // downloading string and its status to 6 before the thread starts, so a second tap on
            // the same row finds status 6 and starts nothing.
            if(attachmentType == 7) {
               if(status == 2) {
                  MessageStore messageStore = new MessageStore(HoudiniMmsActivity.instance);
                  String downloadingText = HoudiniMmsActivity.instance.getResources().getString(R.string.mms_downloading);
                  MessageStore.updateMessageText(rowId, downloadingText);
                  messageStore.setStatusAndTransfer(rowId, 6);
                  (new AttachmentDownloadThread(this, this.listView, attachmentUrl, rowId)).start();
               }
            } else {
               String attachmentPath = row.getAsString("attachment_path");
               // Rows without attachment_path are ignored. If attachment_downloaded is 0,
               // MediaDownloadTask gets the URL as its only argument. Otherwise type 0 shows a
               // preview with the row's timestamp and bytes, and any other type goes to
               // openAttachmentFor.
               if(attachmentPath != null) {
                  if(downloaded == 0) {
                     String recipient = this.activity.recipientNumber;
                     MediaDownloadTask downloadTask = new MediaDownloadTask(attachmentPath, attachmentType, recipient, rowId);
                     downloadTask.execute(new String[]{attachmentUrl});
                  } else {
                     String timestamp = row.getAsString("timestamp");
                     byte[] attachment = row.getAsByteArray("attachment");
                     if(attachmentType == 0) {
                        HoudiniMmsActivity owner = this.activity;
                        String recipientName = this.activity.recipientName;
                        String recipient = this.activity.recipientNumber;
                        HoudiniMmsActivity.showPreviewFor(owner, attachmentPath, recipientName, recipient, timestamp, attachment);
                     } else {
                        HoudiniMmsActivity.openAttachmentFor(this.activity, attachmentPath, attachmentType, rowId);
                     }
                  }
               }
            }

         }
      }
   }
}
