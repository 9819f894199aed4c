/*
 * Background thread that checks subscription and trial counters and posts each wheel and label
 * change to the views, so the change runs on the UI thread. With no subscription or no counters it
 * hides the wheel and labels; otherwise it shows them, picks a colour scheme from the percentage
 * and posts the text and angle.
 */
package com.eldetor.pro.mms;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.todddavies.components.progressbar.ProgressWheel;

final class StorageUsageThread extends Thread {
	
    private final ProgressWheel wheel;
    private final TextView titleView;
    private final TextView sizeView;
    private final TextView percentView;
    private final RelativeLayout layout;
    StorageUsageThread(ProgressWheel progresswheel, TextView view, TextView view1, TextView view2, RelativeLayout layout1)
    {
        super();
        wheel = progresswheel;
        titleView = view;
        sizeView = view1;
        percentView = view2;
        layout = layout1;
    }

	@Override
    public final void run()
	{
			try
			{
				if (ContactResolver.hasActiveSubscription(InboxActivity.foreground) == 0)
				{

			        wheel.post(new HideStorageWheelRunnable(this, wheel));
			        wheel.postInvalidate();
			        titleView.post(new HideStorageLabelsRunnable(this, titleView, sizeView, percentView));    			
				}
				else
				{
				
					SmsCounters sc = ContactResolver.getTrialInfo();
				if (sc == null)
				{

					wheel.post(new HideWheelOnNoStorageRunnable(this, wheel));
				    wheel.postInvalidate();
					titleView.post(new HideLabelsOnNoStorageRunnable(this, titleView, sizeView, percentView));
				}
				else
				{
					long nr = sc.secondCount;
					

					wheel.post(new ShowWheelRunnable(this, wheel, layout));
					titleView.post(new ShowStorageLabelsRunnable(this, titleView, sizeView, percentView));

				long cc = sc.firstCount;

				// A negative firstCount becomes 0 before it is stored in the shared retryDelay and
				// used for the percentage.
				if (cc < 0) cc = 0;
				NativeService.retryDelay = cc;
				// Integer division: 30 of 100 gives 30, an angle of round(3.6 × 30) = 108, and the
				// yellow-gray scheme. A zero secondCount throws ArithmeticException, caught below
				// after the show runnables were posted.
				long perc = (cc*100)/nr;
				long rota=0L;
				
				// percentage mapped to degrees of the wheel
				if (perc != 0) rota = Math.round(3.6f * Math.round(perc));
				
				// Ranges: 0–3 red, 4–20 red-gray, 21–50 yellow-gray, and above 50 the default
				// style.
				if (perc <= 3) {
					 wheel.post(new RedProgressUpdater(this, wheel));
				} else if (perc <= 20) {
					wheel.post(new RedGrayProgressUpdater(this, wheel));
				} else if (perc <= 50) {
					wheel.post(new YellowGrayProgressUpdater(this, wheel));
				} else { 
				  wheel.post(new StyleWheelRunnable(this, wheel));}	
			
				wheel.post(new UpdateWheelTextRunnable(this, wheel, cc, (int)rota));
			    wheel.a();
			    wheel.postInvalidate();
			   
			}
			}
		      
		}
		catch (Exception ex) { }
	}
}
