/*
 * A Runnable that refreshes the dialer screen for the current call phase. If the activity's
 * callState is UNKNOWN, it first maps the SIP invite state from the native thread onto a CallState
 * and stores it on the activity. It then shows or hides the answer panel and the hangup and hold
 * controls, and sets the status, name and number texts for that phase. The speaker and mute icons
 * are synced from AudioManager and the native mute flag whatever the phase.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.pjsip.pjsua.pjsip_inv_state;

final class CallStatusUpdater implements Runnable
{
	final DialerActivity activity;
	/**
	 * run casts this to DialerActivity for view lookups and the phone number, so it must be that
	 * activity or run throws ClassCastException.
	 */
	private final Context context;
	
	CallStatusUpdater(DialerActivity activity, Context context)
	{
		this.activity = activity;
		this.context = context;
	}

	public final void run()
	{
		TextView statusView = this.activity.findViewById(R.id.textViewContactStatus);
		ImageButton holdButton = ((DialerActivity)this.context).findViewById(R.id.buttonOnHold);
		((DialerActivity)this.context).findViewById(R.id.buttonAnswer);
		ImageButton speakerButton = ((DialerActivity)this.context).findViewById(R.id.buttonSpeakerphone);
		ImageButton muteButton = ((DialerActivity)this.context).findViewById(R.id.buttonMute);
		ImageButton hangupButton = ((DialerActivity)this.context).findViewById(R.id.buttonHangup);

		String phoneNumber = ((DialerActivity)this.context).phoneNumber;
		String contactName = HoudiniMmsActivity.lookupContactName(this.context, this.activity.phoneNumber);
		Context localContext = this.context;
		// If this is null, the photo view is left unchanged.
		Bitmap contactPhoto = MessageStore.loadContactPhoto(phoneNumber);
		CallState localCallState = this.activity.callState;
		// Only UNKNOWN triggers a read of the SIP state; any other stored phase is used as it is.
		if (localCallState.equals(CallState.UNKNOWN))
		{
			// Derive the call state from the SIP invite state
			pjsip_inv_state sid;

			// Each check below is independent. NULL and DISCONNECTED map to NONE, CALLING to
			// CALLING, INCOMING and EARLY to INCOMING, and CONFIRMED to ACTIVE. Any other invite
			// state leaves callState UNKNOWN, so no phase branch runs and only the photo and icon
			// updates happen.
			sid = NativeService.getPjThread().getSipInvState();

			if (sid.equals(pjsip_inv_state.PJSIP_INV_STATE_NULL))
			{
				this.activity.callState = CallState.NONE;
			}

			if (sid.equals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED))
			{
				this.activity.callState = CallState.NONE;
			}

			if (sid.equals(pjsip_inv_state.PJSIP_INV_STATE_CALLING))
			{
				this.activity.callState = CallState.CALLING;
			}

			if (sid.equals(pjsip_inv_state.PJSIP_INV_STATE_INCOMING))
			{
				this.activity.callState = CallState.INCOMING;
			}

			if (sid.equals(pjsip_inv_state.PJSIP_INV_STATE_EARLY))
			{
				this.activity.callState = CallState.INCOMING;
			}

			if (sid.equals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED))
			{
				this.activity.callState = CallState.ACTIVE;
			}
		}
		// Ending phase: the controls are hidden and the status reads hanging up. The number view
		// is not touched.
		if (this.activity.callState.equals(CallState.NONE)) {
			this.activity.answerPanel.setVisibility(View.GONE);
			speakerButton.setVisibility(View.GONE);
			muteButton.setVisibility(View.GONE);
			hangupButton.setVisibility(View.GONE);
			statusView.setText(R.string.hanging_up);
			this.activity.contactNameView.setText(contactName);
		}
		if (contactPhoto != null) {
			this.activity.contactPhotoView.setImageBitmap(contactPhoto);
			this.activity.contactPhotoView.setVisibility(View.VISIBLE);
		}
		// Outgoing phase: hangup is shown and the answer panel is hidden. A proximity listener is
		// created here if missing but is not started; see the ACTIVE branch.
		if (this.activity.callState.equals(CallState.CALLING)) {
			DialerActivity.setCallButtonsEnabled((DialerActivity)this.context, true);
			this.activity.answerPanel.setVisibility(View.GONE);
			hangupButton.setVisibility(View.VISIBLE);
			// The formatted number is set only for a non-empty number; otherwise the previous text
			// stays.
			if ((phoneNumber != null) && (phoneNumber.length() > 0)) {
				this.activity.phoneNumberView.setText(PhoneNumberUtils.formatNumber(phoneNumber));
			}
			this.activity.contactNameView.setText(contactName);
			statusView.setText(R.string.calling);

			if (this.activity.proximityListener == null) {
				this.activity.proximityListener = new ProximitySensorListener(DialerActivity.instance);
			}
		}
		if (this.activity.callState.equals(CallState.ACTIVE)) {
			// When skipActiveUpdate is set, the ACTIVE phase changes nothing in this block. The
			// speaker and mute icons below are still updated.
			if (!this.activity.skipActiveUpdate) {
				DialerActivity.setCallButtonsEnabled((DialerActivity)this.context, true);
				this.activity.answerPanel.setVisibility(View.GONE);
				hangupButton.setVisibility(View.VISIBLE);
				holdButton.setVisibility(View.VISIBLE);
				// The hold icon and the status text below both follow the static onHold flag.
				if (DialerActivity.onHold)
					holdButton.setImageResource(17301540);
				else {
					holdButton.setImageResource(17301539);
				}
				if ((phoneNumber != null) && (phoneNumber.length() > 0))
					this.activity.phoneNumberView.setText(PhoneNumberUtils.formatNumber(phoneNumber));
				this.activity.contactNameView.setText(contactName);
				if (DialerActivity.onHold)
					statusView.setText(localContext.getResources().getString(R.string.on_hold));
				else {
					statusView.setText(localContext.getResources().getString(R.string.in_call));
				}

				this.activity.inCallControls.setVisibility(View.VISIBLE);
				// startListening is called only when the listener is created here, so an existing
				// listener keeps whatever state it has.
				if (this.activity.proximityListener == null) {
					this.activity.proximityListener = new ProximitySensorListener(DialerActivity.instance);
					this.activity.proximityListener.startListening();
				}
			}
		}
		// Incoming phase: the answer panel is shown and the hangup button is hidden.
		if (this.activity.callState.equals(CallState.INCOMING)) {
			DialerActivity.setCallButtonsEnabled((DialerActivity)this.context, true);
			this.activity.answerPanel.setVisibility(View.VISIBLE);
			hangupButton.setVisibility(View.GONE);
			if ((phoneNumber != null) && (phoneNumber.length() > 0))
				this.activity.phoneNumberView.setText(PhoneNumberUtils.formatNumber(phoneNumber));
			this.activity.contactNameView.setText(contactName);
			statusView.setText(R.string.incoming_call);
		}
		AudioManager localAudioManager = NativeService.getAudioManager(DialerActivity.instance);
		// A null AudioManager shows the speaker as off.
		if ((localAudioManager != null) && (localAudioManager.isSpeakerphoneOn()))
			speakerButton.setImageResource(R.drawable.speakerphone_on);
		else {
			speakerButton.setImageResource(R.drawable.speakerphone_off);
		}
		if (NativeService.getPjThread().isMuted())
			muteButton.setImageResource(R.drawable.microphone_off);
		else
			muteButton.setImageResource(R.drawable.microphone_on);
	}
}
