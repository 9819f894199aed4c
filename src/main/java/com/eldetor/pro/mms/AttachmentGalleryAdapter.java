/*
 * Shows each attachment in a list as a 60 dp square, center-cropped thumbnail in a Gallery. Each
 * list element is a ContentValues whose "attachment" entry holds encoded image bytes. getView
 * decodes those bytes through AppUtils and puts the bitmap into a fresh ImageView supplied by a
 * GalleryViewHolder.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public final class AttachmentGalleryAdapter extends BaseAdapter
{
	/**
	 * Holds ContentValues rows. Its size is the item count, so getCount throws if the list is
	 * null.
	 */
	private ArrayList attachments = null;
	Context context;
	  
	public AttachmentGalleryAdapter(Context paramContext, ArrayList arrayList)
	{
		this.context = paramContext;
		this.attachments = arrayList;
	}

	public final int getCount()
	{
		return this.attachments.size();
	}

	public final Object getItem(int paramInt)
	{
		// The position itself stands for the item, and getItemId returns the same number.
		return Integer.valueOf(paramInt);
	}

	public final long getItemId(int paramInt)
	{
		return paramInt;
	}

	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		// A new holder, and so a new ImageView, is made on every call; paramView is never reused.
		GalleryViewHolder localGalleryViewHolder = new GalleryViewHolder(this, (byte)0);
		// A missing row, null bytes or a failed decode raise an exception that is swallowed, and a
		// blank ImageView is still returned.
		try
		{
			ContentValues localContentValues = new ContentValues();
			localContentValues = (ContentValues)this.attachments.get(paramInt);
			byte[] arrayOfByte = localContentValues.getAsByteArray("attachment");
			Bitmap localBitmap = AppUtils.decodeBitmapBytes(arrayOfByte, arrayOfByte.length);
			localGalleryViewHolder.imageView.setImageBitmap(localBitmap);
			// The side length in pixels for 60 dp, used for both width and height.
			int i = AppUtils.dpToPx(this.context, 60);
			localGalleryViewHolder.imageView.setLayoutParams(new Gallery.LayoutParams(i, i));
			localGalleryViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		catch (Exception localException)
		{
		}
		return localGalleryViewHolder.imageView;
	}
}
