/*
 * Supplies one numberbutton view per key. It fills the main and sub labels from two parallel
 * arrays at the same index and reuses recycled views through a tag holder.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Feeds a dial pad grid (NumberpadActivity's digits, DialerActivity's DTMF keys). buttonSubtexts
 * must be at least as long as buttonTexts, which sets the count.
 */
final class NumberButtonAdapter extends BaseAdapter
{
	final Activity activity;
	private final String[] buttonTexts;
	private final String[] buttonSubtexts;
	/**
	 * Holds the views of the cell bound last. It is replaced on every getView call and means
	 * nothing between calls.
	 */
	NumberButtonViews holder;
	
	public NumberButtonAdapter(Activity activity, String[] buttonTexts, String[] buttonSubtexts)
	{
		this.activity = activity;
		this.buttonTexts = buttonTexts;
		this.buttonSubtexts = buttonSubtexts;
	}

	public final int getCount() {
		return this.buttonTexts.length;
	}

	/**
	 * Returns the key text, or null for a position past the end. A negative position throws.
	 */
	public final Object getItem(int position) {
		if (position < getCount()) {
			return this.buttonTexts[position];            
		}
		return null;
	}

	public final long getItemId(int position)
	{
		// Every item has id 0, so ids cannot tell keys apart.
		return 0L;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{		
		// A new view has its two TextViews looked up once and stored as its tag. A recycled view
		// gets them back from the tag, which skips findViewById.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.numberbutton, null);

			this.holder = new NumberButtonViews();
			this.holder.text = ((TextView)convertView.findViewById(R.id.text));
			this.holder.subText = ((TextView)convertView.findViewById(R.id.subtext));
			convertView.setTag(this.holder);
		}
		else
		{
			this.holder = (NumberButtonViews)convertView.getTag();
		}

		this.holder.text.setText(this.buttonTexts[position]);
		this.holder.subText.setText(this.buttonSubtexts[position]);

		return convertView;
	}
}
