/*
 * Presents attachment choices and returns the pick to the caller as a string code in the
 * "returnKey1" extra, then closes. Camera, gallery, video, audio and contact map to "0" to "4",
 * btnClear to "-1", and location to "5" with a map link from a GPS tracker after a four-second
 * delay on a handler. The GPS tracker is stopped on pause and on finish and asked for a location
 * again on resume. The overridden finish() sets an empty code, so each button path calls
 * super.finish() to keep its own result.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

public class SelectAttachmentActivity extends MyActivity implements View.OnClickListener{
	private Handler handler=new Handler();
	GPSTracker gpsTracker;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.attachment);
	    
	    ImageView btnCamera=findViewById(R.id.btnCamera);
	    ImageView btnGallery=findViewById(R.id.btnGallery);
	    ImageView btnAudio=findViewById(R.id.btnAudio);
	    ImageView btnVideo=findViewById(R.id.btnVideo);
	    ImageView btnContact=findViewById(R.id.btnContact);
	    ImageView btnLocation=findViewById(R.id.btnLocation);
	    
	    // If the layout has no camera button, none of the six buttons gets this listener.
	    if(btnCamera!=null){
	    	btnCamera.setOnClickListener(this);
	    	btnGallery.setOnClickListener(this);
	    	btnAudio.setOnClickListener(this);
	    	btnVideo.setOnClickListener(this);
	    	btnContact.setOnClickListener(this);
	    	btnLocation.setOnClickListener(this);
	    }
	    
	    // If construction fails, gpsTracker stays null, and the later null checks cover that case.
	    try{
	    	gpsTracker = new GPSTracker(this);
	    } catch(Exception e) {}   
	}
	
	@Override
	public void onClick(View v) {
		Intent returnIntent;
		switch (v.getId()) {
			case R.id.btnClear:
				returnIntent = new Intent();
				returnIntent.putExtra("returnKey1","-1");
				setResult(RESULT_OK,returnIntent);     
				// super.finish() skips the override, which would replace this code with an empty
				// one.
				super.finish();
				break;
			case R.id.btnCamera:
				returnIntent = new Intent();
			    returnIntent.putExtra("returnKey1","0");
			    setResult(RESULT_OK,returnIntent);     
			    super.finish();
				break;
			case R.id.btnGallery:
				returnIntent = new Intent();
			    returnIntent.putExtra("returnKey1","1");
			    setResult(RESULT_OK,returnIntent);     
			    super.finish();
				break;
			case R.id.btnVideo:
				returnIntent = new Intent();
			    returnIntent.putExtra("returnKey1","2");
			    setResult(RESULT_OK,returnIntent);     
			    super.finish();
				break;
			case R.id.btnAudio:
				returnIntent = new Intent();
			    returnIntent.putExtra("returnKey1","3");
			    setResult(RESULT_OK,returnIntent);     
			    super.finish();
				break;
			case R.id.btnContact:
				returnIntent = new Intent();
			    returnIntent.putExtra("returnKey1","4");
			    setResult(RESULT_OK,returnIntent);     
			    super.finish();
				break;
			case R.id.btnLocation:
				// When the tracker exists but cannot get a location, only the settings alert
				// appears and nothing is returned. Otherwise, including a null tracker, a refresh
				// task is posted to run 4000 ms later.
				if(gpsTracker!=null && !gpsTracker.canGetLocation()){
					gpsTracker.showSettingsAlert(); 
				} else {
					handler.postDelayed(new AttachmentRefreshTask(SelectAttachmentActivity.this),4000);
				}
				break;
			default:
				break;
		}
	}
	
	// Run after the location delay: returns the current location (if any) to the caller and closes.
	void returnLocationResult() {
		// location stays null unless the tracker reports it can get one. A null tracker throws at
		// canGetLocation and lands in the catch, so "5" is still returned, with a null link.
		String location = null;
		try{
			if(gpsTracker!=null)
				gpsTracker.getLocation();
			if(gpsTracker.canGetLocation())
				location = gpsTracker.googleMapsLink;
		} catch(Exception e) {}
		Intent returnIntent = new Intent();
		returnIntent.putExtra("returnKey1","5");
		returnIntent.putExtra("strLocationGoogleMaps",location);
		setResult(RESULT_OK,returnIntent);
		if(gpsTracker!=null)
			gpsTracker.stopUsingGPS();
		// super.finish() keeps the "5" result instead of the empty one set by the override.
		super.finish();
	}
	
	@Override
	public void finish() {
		// Any finish() that is not a button path, such as the back button, stops GPS and returns
		// an empty code. A failure here only shows a toast.
		try{
			if(gpsTracker!=null)
				gpsTracker.stopUsingGPS();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("returnKey1","");
			setResult(RESULT_OK,returnIntent);     
			super.finish();
		} catch(Exception e) {
			Toast.makeText(getBaseContext(), R.string.An_error_occured, Toast.LENGTH_LONG).show();
		}
    }
	
	@Override
	protected void onPause() {
		// GPS updates are stopped while paused to match the restart in onResume.
		if(gpsTracker!=null)
			gpsTracker.stopUsingGPS();
	    super.onPause();
	}
	  
	@Override
	protected void onResume() {
		if(gpsTracker!=null)
			gpsTracker.getLocation();
	    super.onResume();
	}
}
