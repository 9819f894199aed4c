/*
 * Opens the attachment behind a tapped row of AttachmentListActivity. It reads the path from the
 * ContentValues held in the row's ContactViewHolder tag and hands it to
 * AttachmentListActivity.viewAttachment.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;

final class AttachmentRowClickListener implements AdapterView.OnItemClickListener
{
  AttachmentRowClickListener(AttachmentListActivity activity)
  {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView av, View v, int position, long id)
  {
	  ContactViewHolder cvh = (ContactViewHolder)v.getTag();
	  ContentValues viewValues = cvh.values;
	  // Rows whose holder carries no values are ignored.
	  if (viewValues==null) return;

	  String attachPath = viewValues.getAsString("attachpath");
	  int attachTypeNumber= viewValues.getAsInteger("attachtype");
	  AttachmentListActivity.viewAttachment(activity, attachPath);
  }

  final AttachmentListActivity activity;
}
