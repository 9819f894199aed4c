/*
 * Reloads the conversation shown in the activity. If the recipient number is empty, it first fills
 * the name from the recipient label and the number from the recipient input, stripped of phone
 * formatting. It then calls refreshMessagesAsync on the outer activity's MessageStore with the
 * current message limit, a position flag from the list's scroll state, and a reload flag of false.
 */
package com.eldetor.pro.mms;

import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

final class RecipientRefreshAtEndRunnable implements Runnable {
   private final HoudiniMmsActivity activity;
   /**
    * Set to true by the constructor. It is the position flag unless the list already shows its
    * last row.
    */
   private final boolean defaultAtEnd;
   final HoudiniMmsActivity outer;
   /**
    * Set to false by the constructor and passed as the last argument of the refresh.
    */
   private final boolean forceReload;

   /**
    * Recipient fields, the store and the message limit come from outer; views are looked up in
    * activity.
    */
   RecipientRefreshAtEndRunnable(HoudiniMmsActivity outer, HoudiniMmsActivity activity) {
      this.outer = outer;
      this.activity = activity;
      this.defaultAtEnd = true;
      this.forceReload = false;
   }

   public final void run() {
      new Handler();
      AutoCompleteTextView recipientInput = this.activity.findViewById(R.id.autoCompleteTextViewRecipient);
      TextView recipientLabel = this.activity.findViewById(R.id.textViewRecipient);
      // A null number skips this step; only an empty one is filled from the views.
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
      Boolean atEndDefault = Boolean.valueOf(this.defaultAtEnd);
      Boolean atEnd = atEndDefault;
      // Already showing the last row, so no scroll adjustment is needed
      if(listView.getLastVisiblePosition() == listView.getCount() - 1) {
         // With 30 rows and last visible position 29, the flag becomes false; otherwise it stays
         // true.
         atEnd = Boolean.valueOf(false);
      }

      MessageStore messageStore = this.outer.messageStore;
      HoudiniMmsActivity target = this.activity;
      String recipient = this.outer.recipientNumber;
      long messageLimit = this.outer.maxMessages;
      Boolean.valueOf(false);
      Boolean forceReloadFlag = Boolean.valueOf(this.forceReload);
      messageStore.refreshMessagesAsync(target, listView, inflater, recipient, messageLimit, atEnd, forceReloadFlag);
   }
}
