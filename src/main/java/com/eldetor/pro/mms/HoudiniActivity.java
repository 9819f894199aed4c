package com.eldetor.pro.mms;

import android.content.Context;
import android.os.Bundle;

/**
 * "Invite friends" screen: invite recent contacts by SMS (ShareClickListener) or share on
 * Facebook (FacebookShareClickListener).
 */
public class HoudiniActivity extends MyActivity {
	static String shareTitle = "";
	Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.houdini);
		context = this;
		shareTitle = getResources().getString(R.string.invitation_text);
		findViewById(R.id.buttonInvite).setOnClickListener(new ShareClickListener(this));
		findViewById(R.id.buttonFacebook).setOnClickListener(new FacebookShareClickListener(this));
	}
}
