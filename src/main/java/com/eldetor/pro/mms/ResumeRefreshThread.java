/*
 * Background thread for resume work: after a one-second wait it updates the status bar, then
 * starts background registration and reports any pending purchase, with
 * AppUtils.releaseMediaResources called around each step.
 */
package com.eldetor.pro.mms;

final class ResumeRefreshThread extends Thread {
	final InboxActivity activity;
    ResumeRefreshThread(InboxActivity p1)
    {
        super();
        activity = p1;
    }

	@Override
    public final void run()
{
			try {
				
				AppUtils.releaseMediaResources();
				
				// The 1000 ms sleep blocks this thread, not the UI; an interrupt jumps to the
				// catch and skips updateStatusBar.
				Thread.sleep(1000);
				activity.updateStatusBar();
				AppUtils.releaseMediaResources();
		     	
			} catch (Exception e) { String statusDisplay = "OnResume - on thread refreshbar: " + e.getMessage();
			AppUtils.releaseMediaResources();
			}
			
			// A registration failure does not stop the thread; the purchase report after it sits
			// outside any try.
			try {
				
				AppUtils.startBackgroundRegistration(InboxActivity.foreground, NativeService.incomingPending, false);
			
			} catch (Exception e) { 

				AppUtils.releaseMediaResources();
			}
			// A purchase the server has not confirmed yet is reported again on every resume.
			AppUtils.reportPendingPurchase(InboxActivity.foreground);

			AppUtils.releaseMediaResources();
    }
}
