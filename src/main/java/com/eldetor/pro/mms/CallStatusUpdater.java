package com.eldetor.pro.mms;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.pjsip.pjsua.pjsip_inv_state;

/**
 * Redraws the dialer's status text, call buttons and contact details from the current call state.
 * It touches views, so it has to run on the UI thread.
 */
final class CallStatusUpdater implements Runnable
{
	final DialerActivity activity;
	private final Context context;
	
	CallStatusUpdater(DialerActivity activity, Context context)
	{
		this.activity = activity;
		this.context = context;
	}

	public final void run()
	{
		TextView localTextView = this.activity.findViewById(R.id.textViewContactStatus);
		// The context is cast to DialerActivity here and below, so it must be one; any other
		// context throws ClassCastException.
		ImageButton localImageButton1 = ((DialerActivity)this.context).findViewById(R.id.buttonOnHold);
		((DialerActivity)this.context).findViewById(R.id.buttonAnswer);
		ImageButton localImageButton3 = ((DialerActivity)this.context).findViewById(R.id.buttonSpeakerphone);
		ImageButton localImageButton4 = ((DialerActivity)this.context).findViewById(R.id.buttonMute);
		ImageButton localImageButton5 = ((DialerActivity)this.context).findViewById(R.id.buttonHangup);

		String phoneNumber = ((DialerActivity)this.context).phoneNumber;
		String contactName = HoudiniMmsActivity.lookupContactName(this.context, this.activity.phoneNumber);
		Context localContext = this.context;
		Bitmap localBitmap = MessageStore.loadContactPhoto(phoneNumber);
		CallState localCallState = this.activity.callState;
		CallState localCallState2 = CallState.UNKNOWN;
		// UNKNOWN means the state is read from the SIP invite state. NULL and DISCONNECTED map to
		// NONE, and EARLY maps to INCOMING. Any other invite state leaves UNKNOWN, so none of the
		// panel branches below run.
		if (localCallState.equals(localCallState2))
		{
			// Derive the call state from the SIP invite state
			pjsip_inv_state sid;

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
		// Visibility 8 is View.GONE and 0 is View.VISIBLE throughout.
		if (this.activity.callState.equals(CallState.NONE)) {
			this.activity.answerPanel.setVisibility(View.GONE);
			localImageButton3.setVisibility(View.GONE);
			localImageButton4.setVisibility(View.GONE);
			localImageButton5.setVisibility(View.GONE);
			localTextView.setText(R.string.hanging_up);
			this.activity.contactNameView.setText(contactName);
		}
		// A missing photo leaves whatever the photo view already shows.
		if (localBitmap != null) {
			this.activity.contactPhotoView.setImageBitmap(localBitmap);
			this.activity.contactPhotoView.setVisibility(View.VISIBLE);
		}
		if (this.activity.callState.equals(CallState.CALLING)) {
			DialerActivity.setCallButtonsEnabled((DialerActivity)this.context, true);
			this.activity.answerPanel.setVisibility(View.GONE);
			localImageButton5.setVisibility(View.VISIBLE);
			if ((phoneNumber != null) && (phoneNumber.length() > 0)) {
				this.activity.phoneNumberView.setText(PhoneNumberUtils.formatNumber(phoneNumber));
			}
			this.activity.contactNameView.setText(contactName);
			localTextView.setText(R.string.calling);

			if (this.activity.proximityListener == null) {
				this.activity.proximityListener = new ProximitySensorListener(DialerActivity.instance);
			}
		}
		if (this.activity.callState.equals(CallState.ACTIVE)) {
			// While skipActiveUpdate is set, an active call redraws none of its controls here;
			// only the speaker and mute icons below change.
			if (!this.activity.skipActiveUpdate) {
				DialerActivity.setCallButtonsEnabled((DialerActivity)this.context, true);
				this.activity.answerPanel.setVisibility(View.GONE);
				localImageButton5.setVisibility(View.VISIBLE);
				localImageButton1.setVisibility(View.VISIBLE);
				if (DialerActivity.onHold)
					localImageButton1.setImageResource(17301540);
				else {
					localImageButton1.setImageResource(17301539);
				}
				if ((phoneNumber != null) && (phoneNumber.length() > 0))
					this.activity.phoneNumberView.setText(PhoneNumberUtils.formatNumber(phoneNumber));
				this.activity.contactNameView.setText(contactName);
				if (DialerActivity.onHold)
					localTextView.setText(localContext.getResources().getString(R.string.on_hold));
				else {
					localTextView.setText(localContext.getResources().getString(R.string.in_call));
				}

				this.activity.inCallControls.setVisibility(View.VISIBLE);
				// The listener is created and started once; later runs find it set and leave it
				// alone.
				if (this.activity.proximityListener == null) {
					this.activity.proximityListener = new ProximitySensorListener(DialerActivity.instance);
					this.activity.proximityListener.startListening();
				}
			}
		}
		if (this.activity.callState.equals(CallState.INCOMING)) {
			DialerActivity.setCallButtonsEnabled((DialerActivity)this.context, true);
			this.activity.answerPanel.setVisibility(View.VISIBLE);
			localImageButton5.setVisibility(View.GONE);
			if ((phoneNumber != null) && (phoneNumber.length() > 0))
				this.activity.phoneNumberView.setText(PhoneNumberUtils.formatNumber(phoneNumber));
			this.activity.contactNameView.setText(contactName);
			localTextView.setText(R.string.incoming_call);
		}
		// Speaker and mute icons are refreshed in every state. With no AudioManager the speaker
		// shows as off.
		AudioManager localAudioManager = NativeService.getAudioManager(DialerActivity.instance);
		if ((localAudioManager != null) && (localAudioManager.isSpeakerphoneOn()))
			localImageButton3.setImageResource(R.drawable.speakerphone_on);
		else {
			localImageButton3.setImageResource(R.drawable.speakerphone_off);
		}
		if (NativeService.getPjThread().isMuted())
			localImageButton4.setImageResource(R.drawable.microphone_off);
		else
			localImageButton4.setImageResource(R.drawable.microphone_on);
	}
}
