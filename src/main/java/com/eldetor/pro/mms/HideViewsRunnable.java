/*
 * Runnable that makes three text views View.INVISIBLE (value 4) and keeps their space; unlike the
 * storage variants, it holds no owner reference.
 */
package com.eldetor.pro.mms;

import android.widget.TextView;

final class HideViewsRunnable implements Runnable {
	private final TextView firstView;
    private final TextView secondView;
    private final TextView thirdView;
    HideViewsRunnable(TextView p1, TextView p2, TextView p3)
    {
        firstView = p1;
        secondView = p2;
        thirdView = p3;
    }

	@Override
    public final void run()
{
        firstView.setVisibility(4);
        secondView.setVisibility(4);
        thirdView.setVisibility(4);
    }
}
