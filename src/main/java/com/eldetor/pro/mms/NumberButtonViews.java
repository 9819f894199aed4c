/*
 * A tag holder for the two labels of one dial pad key view, cached by NumberButtonAdapter.
 */
package com.eldetor.pro.mms;

import android.widget.TextView;

final class NumberButtonViews
{
	public TextView text;
	public TextView subText;
}
