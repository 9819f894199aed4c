package com.eldetor.pro.mms;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Call history of one number (inbox call tab, item "call history": extras recipient and
 * selectedFilter -1 or 51..54), or the numbers matching the digits typed on the numberpad
 * (selectedFilter 55, extra filter). A tap opens the call choices of the row's number, a long press
 * deletes that call.
 */
public class CallLogActivity extends MyActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * CustomMenuItemClickListener closes this screen once a call choice was made.
	 */
	public static CallLogActivity instance = null;

	/**
	 * The call filter of the inbox (-1 all, 51 to 54), or 55 to search numbers.
	 */
	int listMode = -1;
	/**
	 * The thread (number) whose calls are listed.
	 */
	String listFilter = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			getTheme().applyStyle(new Preferences(this).getFontSize().getStyleRes(), true);
		} catch (Exception e) {
			getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true);
		}
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.call_log);

		Bundle extras = getIntent().getExtras();
		listFilter = extras.getString("recipient");
		listMode = extras.getInt("selectedFilter", -1);

		ListView listView = findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		refreshList(extras.getString("filter"));
	}

	/**
	 * Reloads the list. query is the number searched for in mode 55 and unused otherwise.
	 */
	final void refreshList(String query) {
		runOnUiThread(new CallLogLoaderTask(this, this, query, listMode));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContentValues row = (ContentValues) parent.getAdapter().getItem(position);
		String number = row.getAsString("recipient");
		if (number == null) {
			number = row.getAsString("senderfrom");
			if (number == null) {
				return;
			}
		}
		Intent intent = new Intent(this, CustomMenuActivity.class);
		intent.putExtra("recipient", number);
		intent.putExtra("recipientNameNumber", row.getAsString("fromname"));
		startActivity(intent);
	}

	/**
	 * Only call rows can be deleted; the rows of a number search are conversations.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (listMode == 55) {
			return false;
		}
		ContentValues row = (ContentValues) parent.getAdapter().getItem(position);
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.delete))
			.setMessage(getString(R.string.are_you_sure))
			.setPositiveButton(getString(R.string.yes), new CallLogDeleteListener(this, row.getAsLong("rowid").longValue()))
			.setNegativeButton(getString(R.string.no), new CallLogCancelListener(this)).show();
		return true;
	}
}
