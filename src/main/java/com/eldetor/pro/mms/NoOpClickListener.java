/*
 * Dialog button handler whose click ignores both the dialog and the button index.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class NoOpClickListener implements android.content.DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Nothing to do
	}
}
