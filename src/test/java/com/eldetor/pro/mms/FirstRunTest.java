/*
 * Drives the first-run flow through Robolectric: the Inbox starts the splash screen, whose dialog
 * is the licence, and accepting it leads to the registration wizard, which takes a country code
 * and number and then a check code that the test server can answer. Each test builds the Inbox,
 * idles so the next activity starts, and acts on dialogs and buttons. Results are read back from
 * default shared preferences, the latest toast and the activities' finishing state.
 */
package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** First run: the licence and the phone-number registration. */
public class FirstRunTest extends AppTest {

	@Test
	public void rejectingTheLicenceClosesTheApp() throws Exception {
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		// The pause lets the Inbox start the splash screen before startedActivity looks for it.
		idle(500);
		SplashAActivity splash = startedActivity(SplashAActivity.class);
		idle(500);
		// Declining the licence must finish both the splash screen and the Inbox under it, so the
		// app closes instead of showing the Inbox.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(inbox.isFinishing());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void registeringANumberStoresItAndReturnsToTheInbox() throws Exception {
		InboxActivity inbox = register("44", "7700900123");
		// Both the acceptance flag and the joined number are stored, country code first: "44" and
		// "7700900123" become "447700900123".
		assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(app).getString("acceptedeula", ""));
		assertEquals("447700900123", PreferenceManager.getDefaultSharedPreferences(app).getString("realmdn", ""));
		assertTrue(NativeService.password.length() > 0);
		assertTrue(!inbox.isFinishing());
	}

	@Test
	public void anEmptyNumberAndAWrongCodeAreRefused() throws Exception {
		Robolectric.buildActivity(InboxActivity.class).setup();
		idle(500);
		startedActivity(SplashAActivity.class);
		idle(500);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		RegisterWizardActivity wizard = startedActivity(RegisterWizardActivity.class);
		// With both fields still empty, Next is refused with a toast and the wizard stays on its
		// first step.
		click(wizard.findViewById(R.id.buttonNext));
		assertEquals(app.getString(R.string.no_phone_number_specified), ShadowToast.getTextOfLatestToast());
		((EditText) wizard.findViewById(R.id.editTextCountryCode)).setText("44");
		((EditText) wizard.findViewById(R.id.editTextPhone)).setText("7700900124");
		click(wizard.findViewById(R.id.buttonNext));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The positive button confirms the number, and the wait ends once the test server holds an
		// activation text for 447700900124, so the code step is ready.
		waitFor(() -> server.activationText("447700900124") != null);
		((EditText) wizard.findViewById(R.id.editTextNumber)).setText("000000");
		click(wizard.findViewById(R.id.buttonNext));
		waitFor(() -> app.getString(R.string.failed_to_validate_check_code).equals(ShadowToast.getTextOfLatestToast()));
		// A wrong check code leaves realmdn unset, so the default empty string comes back and the
		// wizard stays open.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("realmdn", ""));
		assertTrue(!wizard.isFinishing());
	}
}
