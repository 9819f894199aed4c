/*
 * Reacts to every edit of the message input. Each change drops a leading newline, resets the
 * counter color, and clears one of two activity flags. It shows the hint only for empty text and
 * refreshes the send buttons. In niceMode it updates the part counter. It reapplies emoji
 * formatting. Finally it starts a thread that sends typing status 1 or 0. afterTextChanged and
 * beforeTextChanged are empty.
 */
package com.eldetor.pro.mms;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

final class MessageTextWatcher implements TextWatcher {
   private final EditText inputField;
   private final TextView hintView;
   final HoudiniMmsActivity activity;
   private final TextView counterView;

   MessageTextWatcher(HoudiniMmsActivity activity, EditText inputField, TextView counterView, TextView hintView) {
      this.activity = activity;
      this.inputField = inputField;
      this.counterView = counterView;
      this.hintView = hintView;
   }

   public final void afterTextChanged(Editable editable) {
   }

   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      String message = this.inputField.getText().toString();
      // Removing the leading newline and calling setText fires this watcher again with the shorter
      // text.
      if(message.length() > 0 && message.substring(0, 1).equalsIgnoreCase("\n")) {
         message = message.replaceFirst("\n", "");
         this.inputField.setText(message);
      }

      this.counterView.setTextColor(-16777216);
      // forceRefresh absorbs one change. When it is set, it is cleared and userEdited is left
      // alone; otherwise userEdited becomes false.
      if(this.activity.forceRefresh) {
         HoudiniMmsActivity owner = this.activity;
         owner.forceRefresh = false;
      } else {
         HoudiniMmsActivity owner = this.activity;
         owner.userEdited = false;
      }

      long length = (long)message.length();
      // The hint is visible only while the field is empty.
      if(length == 0L) {
         this.hintView.setVisibility(View.VISIBLE);
      } else {
         this.hintView.setVisibility(View.INVISIBLE);
      }

      this.activity.updateSendButtons();
      if(NativeService.niceMode) {
         // Remaining characters in the current 160-character part, then the part number
         if(length < 160L) {
            TextView counter = this.counterView;
            StringBuilder counterText = new StringBuilder(String.valueOf(String.valueOf(160L - length))).append("/");
            // 0 to 159 characters is part 1, 160 to 319 is part 2, and so on. For example, 40
            // characters shows "120/1".
            long parts = length / 160L + 1L;
            counter.setText(counterText.append(parts).toString());
         } else {
            // The characters used in the current part. For 350 characters, usedInPart is 350 -
            // 2*160 = 30, so the counter reads "130/3". At exactly 160 it reads "160/2".
            long usedInPart = length - length / 160L * 160L;
            TextView counter = this.counterView;
            StringBuilder counterText = new StringBuilder(String.valueOf(String.valueOf(160L - usedInPart))).append("/");
            long parts = length / 160L + 1L;
            counter.setText(counterText.append(parts).toString());
         }
      }

      if(HoudiniMmsActivity.instance != null) {
         // setText below fires onTextChanged again with the same text. Comparing with
         // lastText skips that second pass.
         if(count > 0 && !message.equalsIgnoreCase(HoudiniMmsActivity.lastText)) {
            HoudiniMmsActivity.lastText = message;
            // The selection is saved before setText, which moves the cursor, and restored
            // afterwards.
            int selectionStart = this.inputField.getSelectionStart();
            int selectionEnd = this.inputField.getSelectionEnd();
            Spannable formatted = AppUtils.applyEmoji(HoudiniMmsActivity.instance, message);
            if(formatted != null) {
               this.inputField.setText(formatted);
               this.inputField.setSelection(selectionStart, selectionEnd);
            }
         }
      }

      // The current time in whole seconds since the epoch.
      long now = Calendar.getInstance().getTime().getTime() / 1000L;
      if(message.length() > 0) {
         // Status 1 is sent when none is pending or when the last one is more than 11 seconds old.
         // For example, after a send at 100, a change at 112 sends again but one at 111 does not.
         if(!this.activity.pendingSend || this.activity.pendingSend && now - this.activity.lastStartTime > 11L) {
            this.activity.pendingSend = true;
            this.activity.lastStartTime = now;
            SetSendingOnRunnable sendingOn = new SetSendingOnRunnable(this);
            (new Thread(sendingOn)).start();
            return;
         }

         return;
      }

      // An empty field clears the pending flag and sends status 0 on every such change.
      this.activity.pendingSend = false;
      SetSendingOffRunnable sendingOff = new SetSendingOffRunnable(this);
      (new Thread(sendingOff)).start();
   }
}
