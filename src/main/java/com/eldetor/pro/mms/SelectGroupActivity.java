/*
 * Lists the message groups from MessageStore for the user to pick. The message text, attachment
 * path, attachment type and attachment list from the launching intent go to the item click
 * listener. The font size from Preferences is applied as a theme style before the layout is
 * inflated, with PhoneSmall as the fallback if reading it fails. activeInstance is set on create
 * and cleared on destroy only while it still refers to this screen.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class SelectGroupActivity extends MyActivity {
	
	public static SelectGroupActivity activeInstance = null;
	
	FontSize theme = FontSize.PhoneSmall;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		SelectGroupActivity.activeInstance = this;
		
		try {
			// The style must be applied before setContentView so the inflated views pick it up.
			getTheme().applyStyle(new Preferences(this).getFontSize().getStyleRes(), true);
			// If either Preferences call throws, the theme field keeps its PhoneSmall default.
			theme = new Preferences(this).getFontSize();
	    } catch (Exception e) {
	    	getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true);
	    }
		
		setContentView(R.layout.select_group);
		
		Bundle b = getIntent().getExtras();
		String msg = b.getString("msg");
		String attachPath = b.getString("attach_path");
		// Bundle.getInt gives 0 when "attach_type" is absent, and the attachment list below is
		// null when its key is absent.
		int type = b.getInt("attach_type");
		
		ArrayList<Parcelable> att_list = b.getParcelableArrayList("attachments");
		
		ListView listView = findViewById(R.id.listView);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		MessageStore msgStore = new MessageStore(this);
		// The list is filled first, and clicks are handled by the listener attached next.
		msgStore.showGroupList(SelectGroupActivity.this, listView, inflater);
		
		listView.setOnItemClickListener(new GroupItemClickListener(this, listView, msg, attachPath, type, att_list));
		
		((Button)findViewById(R.id.btnCancel)).setOnClickListener(new GroupSelectCancelListener(this));
		
	}
	
	@Override
	public void finish() {
		try{
			// A failure while finishing is shown as a toast instead of being thrown.
			super.finish();
		} catch(Exception e) {
			Toast.makeText(getBaseContext(), R.string.An_error_occured, Toast.LENGTH_LONG).show();
		}
    }
	
	@Override
	public void onDestroy() {
		if (SelectGroupActivity.activeInstance == this) {
			SelectGroupActivity.activeInstance = null;
		}
		super.onDestroy();
	}
}
