package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** First run: the licence and the phone-number registration (issue 7). */
public class FirstRunTest extends AppTest {

	@Test
	public void rejectingTheLicenceClosesTheApp() throws Exception {
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		idle(500);
		SplashAActivity splash = startedActivity(SplashAActivity.class);
		idle(500);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(inbox.isFinishing());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void registeringANumberStoresItAndReturnsToTheInbox() throws Exception {
		InboxActivity inbox = register("44", "7700900123");
		assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(app).getString("acceptedeula", ""));
		assertEquals("447700900123", PreferenceManager.getDefaultSharedPreferences(app).getString("realmdn", ""));
		assertTrue(NativeService.password.length() > 0);
		assertTrue(!inbox.isFinishing());
	}
}
