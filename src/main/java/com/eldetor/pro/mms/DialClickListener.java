/*
 * Decides how the dial button places a call from the numberpad. It strips the input to digits and
 * reads the SIP registration status. It then places a SIP call, dials directly, or opens
 * CustomMenuActivity so the user can choose how to proceed.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.view.View;

final class DialClickListener implements View.OnClickListener {
   final NumberpadActivity activity;

   DialClickListener(NumberpadActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      String number = this.activity.inputText.getText().toString().replaceAll("[^0-9]", "");
      String regStatus = "Not Registered";

      try {
         // Any failure, such as a null registration thread, keeps the "Not Registered" default.
         regStatus = NativeService.getPjThread().getRegStatusString();
      } catch (Exception e) {
         ;
      }

      // Wi-Fi roaming or send method 2 goes straight to a SIP call, before any registration
      // check.
      if(NativeService.callActive || NativeService.sendMethod == 2) {
         AppUtils.makeSipCall(NumberpadActivity.instance, number);
         return;
      }

      // Send method 0, a "Not Registered" status or mediaReady each dial through
      // NumberpadActivity.dialNumber without offering a choice.
      if(NativeService.sendMethod == 0 || regStatus.contentEquals("Not Registered") || NativeService.mediaReady) {
         NumberpadActivity.dialNumber(this.activity, number);
         return;
      }

      String nameNumber;
      // Visibility 0 is VISIBLE, so the name is used only when the hidden match count reads "1+".
      if(this.activity.personQuantityView.getVisibility() != 0 && this.activity.personQuantityView.getText().toString().equalsIgnoreCase("1+")) {
         nameNumber = this.activity.personNameView.getText().toString();
      } else {
         nameNumber = number;
      }

      // Reached only when the status is something other than "Not Registered" and the send method
      // is neither 0 nor 2. The menu receives the digits, a display name or the number, and a flag
      // to close the numberpad afterwards.
      Intent intent = new Intent(NumberpadActivity.instance, CustomMenuActivity.class);
      intent.putExtra("recipient", number);
      intent.putExtra("recipientNameNumber", nameNumber);
      intent.putExtra("closenumberpadactivity", true);
      this.activity.startActivity(intent);
   }
}
