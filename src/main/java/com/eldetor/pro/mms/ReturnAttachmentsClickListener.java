/*
 * Click handler that puts the activity's attachments in the "attachments" extra, sets RESULT_OK
 * and finishes AttachmentListActivity, returning the result to the activity that started it.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ReturnAttachmentsClickListener implements View.OnClickListener {
	final AttachmentListActivity activity;
    ReturnAttachmentsClickListener(AttachmentListActivity p1)
    {
        activity = p1;
    }

	@Override
    public final void onClick(View view)
{
        Intent returnIntent = new Intent();
        returnIntent.putExtra("attachments",activity.attachments);
        // setResult has to come before finish for the caller to receive this intent.
        activity.setResult(Activity.RESULT_OK,returnIntent);
        activity.finish();		
    }
}
