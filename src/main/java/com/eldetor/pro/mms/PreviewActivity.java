/*
 * Image viewer for the picture attachments of one message thread, showing them in a swipeable
 * pager with a thumbnail gallery and a "current / total" counter. onCreate takes the opened
 * picture's path, timestamp and thread from the launching intent or saved state. It loads the
 * thread's attachments through MessageStore and builds a parallel list of path and timestamp
 * pairs. It then finds the opened picture in that list and moves both gallery and pager to it. The
 * forward context menu and openCurrentPicture both read the picture at the pager's current index,
 * so the pager and the list must stay in the same order.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends MyActivity {

	final SwipeDetector state = new SwipeDetector();

	/**
	 * These are static, so they survive recreation. After a restore, only attachmentPath and
	 * datetime are read from the saved state, and threadId keeps its earlier value.
	 */
	private static String threadName = null;
	/**
	 * Used as the source for the forward intent in onContextItemSelected.
	 */
	private Context context;
	private static String threadId = null;
	private static ArrayList messages = null;
	private String attachmentPath = null;
	private String datetime = null;
	/**
	 * Holds one ContentValues per attachment with only "attachment_path" and "timestamp", in the
	 * same order as messages, so a pager index selects the matching entry here.
	 */
	ArrayList pictures= new ArrayList();
	private byte[] attachmentBytes = null;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context=this;
		try
		{
			setContentView(R.layout.preview);
			ViewPager view_pager = findViewById(R.id.view_pager);
			Gallery gallery1 = findViewById(R.id.gallery1);

			ImageView imageView = findViewById(R.id.backImageView);
			ImageView imageView2 = findViewById(R.id.forwardImageView);
			ImageView imageView4 = findViewById(R.id.zoomPicture);

			registerForContextMenu(imageView2);

			view_pager.setOnTouchListener(new SwipeTouchListener(this));
			view_pager.setOnPageChangeListener(new PreviewPageChangeListener(this));
			gallery1.setOnItemClickListener(new GalleryItemClickListener(this));
			imageView.setOnClickListener(new FinishClickListener(this));
			imageView2.setOnClickListener(new OpenContextMenuListener(this));
			imageView4.setOnClickListener(new ToggleClickListener(this));

			TextView editText = findViewById(R.id.editTextThreadName);
			TextView editText2 = findViewById(R.id.editTextPictureAmount);

			ViewPager view_pager1 = findViewById(R.id.view_pager);
			Gallery gallery2 = findViewById(R.id.gallery1);
			// On a fresh start, all values come from the extras and the thread name goes into the
			// title view. On a restore, only path and datetime come back.
			if (savedInstanceState == null)
			{
				Bundle extras = getIntent().getExtras();
				if (extras != null)
				{
					attachmentPath = extras.getString("attachment_path");
					threadName = extras.getString("threadName");
					threadId = extras.getString("threadID");
					datetime = extras.getString("datetime");
					attachmentBytes = extras.getByteArray("attachment");
					editText.setText(threadName);
				}
			}
			else
			{
				attachmentPath = savedInstanceState.getString("attachment_path");
				datetime = savedInstanceState.getString("datetime");
			}
			MessageStore store = new MessageStore(getBaseContext());
			messages = store.loadThreadAttachments(threadId);
			ContentValues message = new ContentValues();
			ContentValues cv = new ContentValues();
			try{
			// If messages is null, size() throws into the inner catch and pictures stays empty.
			for (Integer i = 0; i < messages.size(); i++)
			{
				cv = (ContentValues) messages.get(i);

				message.put("attachment_path",cv.getAsString("attachment_path"));
				message.put("timestamp",cv.getAsString("timestamp"));

				pictures.add(message);
				// A fresh object is needed for each entry. Reusing one would make every list
				// element the same instance, holding the last values.
				message = new ContentValues();
			}
			}catch(Exception ex){}
			Integer indexOfActualPicture;
			// The "ComingFromOut" path selects the newest picture. With 5 attachments the index is
			// 4 and the counter reads "5  /5".
			if(attachmentPath.contentEquals("ComingFromOut")){
				Integer amountOfPictures=messages.size();
				indexOfActualPicture = amountOfPictures - 1;
				editText2.setText(String.valueOf(amountOfPictures) +"  /"+ String.valueOf(amountOfPictures));
			}
			else
			{
				ContentValues contentValues=new ContentValues();
				contentValues.put("attachment_path", attachmentPath);
				// Removes the literal text ".SSS" before the timestamp is compared with the stored
				// ones.
				datetime=datetime.replace(".SSS", "");
				contentValues.put("timestamp",datetime);
				// ContentValues compares by contents, so this finds the last entry with the same
				// path and timestamp. If none matches, the index is -1 and the counter reads "0 /
				// N". A match at index 1 of 3 reads "2 / 3".
				indexOfActualPicture = pictures.lastIndexOf(contentValues);
				editText2.setText(String.valueOf(indexOfActualPicture+1) +" / "+ String.valueOf(pictures.size()));
			}
			// Both adapters receive messages, whose order matches pictures, so the index found
			// above is valid for both.
			gallery2.setAdapter(new AttachmentGalleryAdapter(this, messages));
			gallery2.setSelection(indexOfActualPicture);
			view_pager1.setAdapter(new AttachmentPagerAdapter(this, messages));
			view_pager1.setCurrentItem(indexOfActualPicture);

		}
		catch (Exception ex)
		{

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only these two values are saved; threadId and threadName are static and keep their
		// values in memory.
		outState.putString("attachment_path", attachmentPath);
		outState.putString("datetime", datetime);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		PreferenceManager.getDefaultSharedPreferences(this);
		// Both forward items are added only when the menu is opened for the forward image; id 0
		// forwards to a contact and id 1 to a group.
		if(v.getId() == R.id.forwardImageView){
			menu.add(0, 0, 0, R.string.forward);
			menu.add(0, 1, 0, R.string.forward_to_group);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {
		ContentValues cv = new ContentValues();

		ViewPager pager = findViewById(R.id.view_pager);

		// The entry at the pager's position supplies the path for both forward options.
		cv = (ContentValues) pictures.get(pager.getCurrentItem());
		String attachmentPath= cv.getAsString("attachment_path");

		switch (item.getItemId())
		{
			case 0:
			{
				Intent intent = new Intent(context, HoudiniMmsManyActivity.class);
				intent.putExtra("recipient", "");
				intent.putExtra("isgroup",0);
				intent.putExtra("msg", "");
				intent.putExtra("attach_path", attachmentPath);
				intent.putExtra("attach_type", "0");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Opens the message composer with an empty recipient and text, carrying only the
				// attachment, using request code 10.
				startActivityForResult(intent, 10);
				break;
			}
			case 1:
			{
				Intent intent = new Intent(this, SelectGroupActivity.class);
				intent.putExtra("msg", "");
				intent.putExtra("attach_path", attachmentPath);
				intent.putExtra("attach_type", 0);
				startActivity(intent);
				break;
			}
			default:
				break;
		}
		// Every item, including unknown ids, is reported as handled.
		return true;
	}

	// Opens the picture shown in the pager in an external image viewer
	static void openCurrentPicture(PreviewActivity activity)
	{
		ViewPager pager = activity.findViewById(R.id.view_pager);
		String attachmentPath = ((ContentValues) activity.pictures.get(pager.getCurrentItem())).getAsString("attachment_path");
		Intent intent = new Intent();
		try
		{
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(attachmentPath)), "image/*");
			activity.startActivity(intent);
		}
		catch (Exception ex)
		{

		}
	}
}
