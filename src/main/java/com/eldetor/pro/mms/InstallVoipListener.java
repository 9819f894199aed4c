package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the VoIP companion app (com.eldetor.sip) when it is not installed.
 */
final class InstallVoipListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		HoudiniMmsManyActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eldetor.sip")));
	}
}
