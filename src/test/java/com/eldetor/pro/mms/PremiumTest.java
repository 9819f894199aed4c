/*
 * Drives the purchase flow under Robolectric with BillingStandIn acting as the billing service.
 * The @Before links that object to the billing bind intent. start registers a number and waits for
 * the service. buy clicks a product and the purchase button, runs BuyActivity on the intent the
 * screen started for a result, and feeds its outcome back to the screen. The three tests cover an
 * unpaid buy, a paid buy the server refuses, and the trial wheel running down to the upgrade
 * prompt in a chat.
 */
package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import com.android.vending.billing.BillingStandIn;
import com.todddavies.components.progressbar.ProgressWheel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Premium: the purchase screen, the trial wheel and the upgrade prompt. */
public class PremiumTest extends AppTest {

	/** The Play Store hands the billing stand-in to whoever binds its billing service. */
	@Before
	public void playStore() {
		// Robolectric hands the BillingStandIn binder only to a bindService call whose intent
		// matches this action and package, so it must be set up before the app's service binds.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), new BillingStandIn(app));
	}

	@After
	public void unpaid() {
		// purchased is static and outlives each test, so without this clear a sku added by one
		// test would turn a later test's cancel into a purchase.
		BillingStandIn.purchased.clear();
	}

	/** Registers and runs the app's service until billing is bound. */
	private InboxActivity start(String number) throws Exception {
		InboxActivity inbox = register("44", number);
		startService();
		// Polls instead of idling a fixed time, so the test goes on as soon as the service has set
		// its state.
		waitFor(() -> NativeService.getAppState() != null);
		return inbox;
	}

	/** Picks a product on the purchase screen, buys it in the store and hands the result back. */
	private void buy(PurchaseActivity screen, int product) throws Exception {
		click(screen.findViewById(product));
		click(screen.findViewById(R.id.buttonPurchase));
		// Robolectric only records the start the purchase screen makes, so the test builds
		// BuyActivity itself from the recorded intent.
		IntentForResult store = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		Activity buyScreen = Robolectric.buildActivity(BillingStandIn.BuyActivity.class, store.intent).setup().get();
		// BuyActivity sets its result and finishes inside onCreate, so code and data are ready
		// here; receiveResult delivers them to the screen's onActivityResult as a real return
		// would.
		Shadows.shadowOf(screen).receiveResult(store.intent, Shadows.shadowOf(buyScreen).getResultCode(),
				Shadows.shadowOf(buyScreen).getResultIntent());
	}

	@Test
	public void buyingFromTheInboxFooterWithTheStoreUnpaidLeavesPremiumOff() throws Exception {
		InboxActivity inbox = start("7700900401");
		// In this test the progress wheel in the inbox footer is the way to reach the purchase
		// screen.
		click(inbox.findViewById(R.id.progressBar));
		waitFor(() -> Shadows.shadowOf(inbox).peekNextStartedActivityForResult() != null);
		PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class,
				Shadows.shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
		// BillingStandIn answers getSkuDetails with the sku as both title and price, so texts
		// starting with the sku names show that the details came back through the binding.
		assertTrue(((TextView) screen.findViewById(R.id.textViewMonthly)).getText().toString().startsWith("premium_monthly"));
		assertTrue(((TextView) screen.findViewById(R.id.textViewLifetime)).getText().toString().startsWith("premium_lifetime"));
		click(screen.findViewById(R.id.textViewLearnMore));
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(screen).getNextStartedActivity().getAction());

		// The monthly sku is not in purchased, so BuyActivity answers RESULT_CANCELED with
		// RESPONSE_CODE 1: no purchase is stored and the screen stays open.
		buy(screen, R.id.radioButtonMonthly);
		assertNull(MessageStore.loadGooglePlayPurchase());
		assertFalse(screen.isFinishing());
		assertEquals(1, ContactResolver.hasActiveSubscription(app));
	}

	@Test
	public void aPaidPurchaseTheServerRefusesStaysPendingAndIsReportedAgainOnStart() throws Exception {
		InboxActivity inbox = start("7700900411");
		// With uselog on, the app keeps its requests in the log preference, which the end of this
		// test searches for the /RegisterProduct call.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("uselog", true).commit();
		// Listing premium_lifetime makes BuyActivity return RESULT_OK with purchase JSON and an
		// empty signature.
		BillingStandIn.purchased.add("premium_lifetime");
		tap(openSettings(inbox), "purchase");
		PurchaseActivity screen = startedActivity(PurchaseActivity.class);

		buy(screen, R.id.radioButtonLifetime);
		// The server refuses the purchase, so the screen shows the error toast, keeps the purchase
		// stored with servernotified false and does not finish.
		assertEquals(app.getString(R.string.An_error_occured), ShadowToast.getTextOfLatestToast());
		ContentValues pending = MessageStore.loadGooglePlayPurchase();
		assertEquals("premium_lifetime", pending.getAsString("productid"));
		assertFalse(pending.getAsBoolean("servernotified"));
		assertFalse(screen.isFinishing());

		// Clearing the log first ensures that the /RegisterProduct found below comes from the new
		// inbox start and not from the buy just made.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("log", "").commit();
		Robolectric.buildActivity(InboxActivity.class).setup();
		waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("log", "").contains("/RegisterProduct"));
		// The server refuses again on start, so the purchase stays pending for the next start.
		assertFalse(MessageStore.loadGooglePlayPurchase().getAsBoolean("servernotified"));
	}

	@Test
	public void theTrialWheelCountsTheBytesSentAndWithNoneLeftTheChatOffersPremium() throws Exception {
		// After setTrial(20, 30) the service is expected to report retryDelay 20 and a full wheel
		// before anything is sent.
		server.setTrial(20, 30);
		register("44", "7700900421");
		String other = "447700900422";
		String secret = account(other);
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		ProgressWheel wheel = inbox.findViewById(R.id.progressBar);
		// ProgressWheel keeps progress in a private field, so ReflectionHelpers reads it; both
		// values are polled because the service updates them in the background.
		waitFor(() -> NativeService.retryDelay == 20 && (int) ReflectionHelpers.getField(wheel, "progress") == 360);
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.textViewStatusLeft).getVisibility());

		// The text is 21 bytes; once it is sent the wheel is expected to drop to 0 and retryDelay
		// to 0.
		send(openChat(inbox, other), "twenty-one bytes long");
		// Waits until the server holds the message for the other account, so the bytes have been
		// counted before a new inbox reads the trial state.
		waitFor(() -> pending(other, secret).length() > 0);
		InboxActivity again = Robolectric.buildActivity(InboxActivity.class).setup().get();
		ProgressWheel empty = again.findViewById(R.id.progressBar);
		waitFor(() -> NativeService.retryDelay == 0 && (int) ReflectionHelpers.getField(empty, "progress") == 0);

		HoudiniMmsActivity chat = openChat(again, other);
		TextView line = chat.findViewById(R.id.textViewTyping);
		// With nothing left, the chat's typing line shows the upgrade text, and tapping it starts
		// PurchaseActivity for a result.
		waitFor(() -> line.getText().toString().contains(app.getString(R.string.touch_to_upgrade_to_premium)));
		click(line);
		waitFor(() -> Shadows.shadowOf(chat).peekNextStartedActivityForResult() != null);
		assertEquals(PurchaseActivity.class.getName(),
				Shadows.shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
