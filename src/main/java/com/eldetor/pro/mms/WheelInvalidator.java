/*
 * Runnable that sets the given wheel to View.INVISIBLE (value 4), so the wheel stops drawing but
 * keeps its space.
 */
package com.eldetor.pro.mms;

import com.todddavies.components.progressbar.ProgressWheel;

final class WheelInvalidator implements Runnable {
	private final ProgressWheel wheel;
    WheelInvalidator(ProgressWheel wheel)
    {
        this.wheel = wheel;
    }

	@Override
    public final void run()
{
        wheel.setVisibility(4);	
    }
}
