package com.eldetor.pro.mms;

import android.os.Bundle;

/**
 * Target of message notifications that must not open a chat (activation-code texts, or any
 * message while the registration wizard is open): it closes at once, leaving the task as it was.
 */
public class DummyActivity extends MyActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
