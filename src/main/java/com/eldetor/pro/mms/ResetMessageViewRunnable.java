/*
 * Clears the pending attachment from the compose area. It restores the hint text and color. For
 * attachment types 4 and 6 it strips attachment-related text from the message. It then clears the
 * activity's attachment type, path and pending message and updates the attachment preview.
 */
package com.eldetor.pro.mms;

import android.widget.EditText;
import android.widget.TextView;

final class ResetMessageViewRunnable implements Runnable {
   final HoudiniMmsActivity activity;

   ResetMessageViewRunnable(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      EditText messageInput = this.activity.findViewById(R.id.editTextMessage);
      TextView messageHint = this.activity.findViewById(R.id.textViewMessage);
      messageHint.setText(R.string.type_message_here);
      messageHint.setTextColor(this.activity.getResources().getColor(android.R.color.primary_text_dark));
      // Text is stripped only when attachmentPath and the field are both non-empty.
      if(this.activity.attachmentPath != null && this.activity.attachmentPath.length() != 0 && messageInput.getText().toString().length() != 0) {
         String message = messageInput.getText().toString();
         switch(this.activity.attachmentType) {
         case 4:
            // For type 4, every copy of the field read from the vcard at attachmentPath is
            // removed, first with its trailing newline and then without.
            messageInput.setText(message.replace(new StringBuilder(String.valueOf(AppUtils.readVcardField(this.activity.attachmentPath))).append("\n").toString(), "")
                  .replace(AppUtils.readVcardField(this.activity.attachmentPath), ""));
            break;
         case 6:
            // For type 6, "Walkie-Talkie (...)" text is removed first with a newline and then
            // without. Because .+ is greedy within a line, each match runs to the last ')' on that
            // line.
            messageInput.setText(message.replaceAll("Walkie-Talkie \\(.+\\)\n", "").replaceAll("Walkie-Talkie \\(.+\\)", ""));
            break;
         default:
            break;
         }
      }

      // The clearing runs after the switch, which still needs attachmentType and attachmentPath.
      HoudiniMmsActivity.clearAttachmentTypeOf(this.activity);
      HoudiniMmsActivity.clearAttachmentPathOf(this.activity);
      HoudiniMmsActivity.clearPendingMessageOf(this.activity);
      this.activity.updateAttachmentPreview();
   }
}
