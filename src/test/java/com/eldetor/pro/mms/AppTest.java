package com.eldetor.pro.mms;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.mmsc.MmscServer;
import standin.server.MessagingServer;

/**
 * Base of the app's tests: the messaging server and MMSC stand-ins on this machine, the app's
 * settings pointing at them, and helpers to drive screens the way the user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MessagingServer server;
	protected MmscServer mmsc;
	protected Application app;

	@Before
	public void startStandIns() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new MessagingServer(0);
		server.start();
		mmsc = new MmscServer(0);
		mmsc.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("server_url", server.getBaseUrl())
				.putString("mmsurl", mmsc.getUrl()).commit();
		NativeService.loadSettings(app);
	}

	@After
	public void stopStandIns() {
		server.stop();
		mmsc.stop();
	}

	/** Runs the main looper and lets worker threads work until the condition holds (30 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (Boolean.TRUE.equals(condition.call())) return;
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	protected static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Builds the activity the app started last, as the system would. */
	protected <T extends Activity> T startedActivity(Class<T> type) throws Exception {
		Intent next = null;
		for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) next = i;
		}
		assertNotNull(type.getSimpleName() + " was not started", next);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a view (or a dialog button) and runs what the click posts. */
	protected static void click(android.view.View view) {
		view.performClick();
		idle(100);
	}

	protected static void clickDialog(int which) {
		click(dialog().getButton(which));
	}

	/**
	 * Registers the number through the first-run flow: the launcher, the licence, the wizard with
	 * the code the server sent. Returns the launcher.
	 */
	protected InboxActivity register(String countryCode, String number) throws Exception {
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		idle(500);
		SplashAActivity splash = startedActivity(SplashAActivity.class);
		idle(500);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		RegisterWizardActivity wizard = startedActivity(RegisterWizardActivity.class);
		((EditText) wizard.findViewById(R.id.editTextCountryCode)).setText(countryCode);
		((EditText) wizard.findViewById(R.id.editTextPhone)).setText(number);
		click(wizard.findViewById(R.id.buttonNext));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> server.activationText(countryCode + number) != null);
		String text = server.activationText(countryCode + number);
		((EditText) wizard.findViewById(R.id.editTextNumber)).setText(text.substring(22, 28));
		click(wizard.findViewById(R.id.buttonNext));
		waitFor(() -> wizard.isFinishing());
		Shadows.shadowOf(splash).receiveResult(Shadows.shadowOf(splash).getNextStartedActivityForResult().intent,
				Shadows.shadowOf(wizard).getResultCode(), Shadows.shadowOf(wizard).getResultIntent());
		return inbox;
	}
}
