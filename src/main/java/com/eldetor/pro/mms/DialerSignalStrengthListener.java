/*
 * Turns GSM signal readings into a quality label and stores it in the DialerActivity's
 * signalQuality field each time the platform reports a change.
 */
package com.eldetor.pro.mms;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class DialerSignalStrengthListener extends PhoneStateListener
{
	final DialerActivity activity;
	/**
	 * The last raw GSM reading, 0 until the first report.
	 */
	public int signalStrength = 0;

	private DialerSignalStrengthListener(DialerActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored; it only selects this constructor.
	 */
	DialerSignalStrengthListener(DialerActivity activity, byte b) {
		this(activity);
	} 

	public final void onSignalStrengthsChanged(SignalStrength signalStrength)
	{
		super.onSignalStrengthsChanged(signalStrength);

		// Worked example: a reading of 15 fails the first test and passes the second, giving
		// QUALITY_OK, while 25 gives QUALITY_GOOD.
		this.signalStrength = signalStrength.getGsmSignalStrength();

		// Thresholds on the GSM reading: above 20 is good, 10 to 20 is OK, and below 10 is bad.
		if (this.signalStrength > 20)
			this.activity.signalQuality = "QUALITY_GOOD";
		else if ((this.signalStrength >= 10) && (this.signalStrength <= 20))
			this.activity.signalQuality = "QUALITY_OK";
		else if (this.signalStrength < 10)
			this.activity.signalQuality = "QUALITY_BAD";
	}
}
