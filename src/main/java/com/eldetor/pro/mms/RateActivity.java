/*
 * Shows a rating prompt with rate, feedback mail and no-thanks buttons. Each button's listener
 * receives this activity and the same editor of the "apprater" preferences, so all three share one
 * set of pending edits. activeInstance points to the live screen and is cleared on destroy only if
 * it still refers to this one.
 */
package com.eldetor.pro.mms;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

public class RateActivity extends MyActivity {
	
	public static MyActivity activeInstance=null;

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    activeInstance = this;
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.rate);

	    SharedPreferences prefs = getSharedPreferences("apprater", 0);
	    final SharedPreferences.Editor editor = prefs.edit();
	    
	    Button rateButtonRate = findViewById(R.id.buttonRate);
	    rateButtonRate.setOnClickListener(new RateOnMarketListener(this, editor));

	    Button mail = findViewById(R.id.buttonMail);
	    mail.setOnClickListener(new SendFeedbackEmailListener(this, editor));

	    Button rateButtonNo = findViewById(R.id.buttonNoThanks);
	    // Setting the label in code replaces whatever text the layout gives this button.
	    rateButtonNo.setText(R.string.nothanks);
	    rateButtonNo.setOnClickListener(new DismissRateListener(this, editor));

	  }
	  
	  @Override
	  public void onBackPressed() {
		  super.onBackPressed();
	  }
	  
	  @Override
		protected void onDestroy(){
			if (activeInstance == this) {
				activeInstance = null;
			}
			super.onDestroy();
		}
}
