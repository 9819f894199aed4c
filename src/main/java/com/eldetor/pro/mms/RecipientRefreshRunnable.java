/*
 * Reloads the activity's conversation through MessageStore.refreshMessagesAsync. Both flags come
 * from the constructor rather than from the list's scroll position. Before the call, an empty
 * recipient number is filled from the recipient input, stripped of phone formatting, and the
 * recipient name is taken from the label.
 */
package com.eldetor.pro.mms;

import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

final class RecipientRefreshRunnable implements Runnable {
   private final HoudiniMmsActivity activity;
   final HoudiniMmsActivity outer;
   private final boolean forceReload;
   private final boolean keepPosition;

   /**
    * keepPosition and forceReload are passed unchanged as the last two refresh arguments.
    */
   RecipientRefreshRunnable(HoudiniMmsActivity outer, HoudiniMmsActivity activity, boolean keepPosition, boolean forceReload) {
      this.outer = outer;
      this.activity = activity;
      this.keepPosition = keepPosition;
      this.forceReload = forceReload;
   }

   public final void run() {
      new Handler();
      AutoCompleteTextView recipientInput = this.activity.findViewById(R.id.autoCompleteTextViewRecipient);
      TextView recipientLabel = this.activity.findViewById(R.id.textViewRecipient);
      // Only an empty, non-null number is replaced; a set number or a null is kept.
      if(this.outer.recipientNumber != null && this.outer.recipientNumber.length() == 0) {
         HoudiniMmsActivity owner = this.outer;
         String name = recipientLabel.getText().toString();
         owner.recipientName = name;
         String number = recipientInput.getText().toString();
         owner.recipientNumber = number;
         String recipient = owner.recipientNumber;
         owner.recipientNumber = AppUtils.stripPhoneFormatting(recipient);
         this.outer.recipientNumber.length();
      }

      ListView listView = this.activity.findViewById(R.id.listView);
      LayoutInflater inflater = (LayoutInflater)this.outer.getSystemService("layout_inflater");
      // Store, recipient and message limit are read from outer at run time, so changes made before
      // this runs are used.
      MessageStore messageStore = this.outer.messageStore;
      HoudiniMmsActivity target = this.activity;
      String recipient = this.outer.recipientNumber;
      long messageLimit = this.outer.maxMessages;
      Boolean.valueOf(false);
      Boolean keepPositionFlag = Boolean.valueOf(this.keepPosition);
      Boolean forceReloadFlag = Boolean.valueOf(this.forceReload);
      messageStore.refreshMessagesAsync(target, listView, inflater, recipient, messageLimit, keepPositionFlag, forceReloadFlag);
   }
}
