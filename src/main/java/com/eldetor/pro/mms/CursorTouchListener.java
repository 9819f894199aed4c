/*
 * Moves the input cursor to where the user touches on the first text line. It returns true for
 * every touch, which keeps the field's default touch handling from running.
 */
package com.eldetor.pro.mms;

import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class CursorTouchListener implements View.OnTouchListener {
	final NumberpadActivity activity;

	CursorTouchListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()) {
		// Case 0 is ACTION_DOWN; moves and releases are consumed without moving the cursor.
		case 0:
			// place the cursor at the touched character
			Layout layout = ((EditText)view).getLayout();
			// Adds the horizontal scroll so that a touch maps to the right character once the text
			// has scrolled.
			float x = (float)this.activity.inputText.getScrollX() + event.getX();
			int offset = layout.getOffsetForHorizontal(0, x);
			if(offset > 0) {
				// Past the end of the text the raw offset is used; otherwise offset - 1 puts the
				// cursor before the touched character. An offset of 0 leaves the selection
				// unchanged.
				if(x > layout.getLineMax(0)) {
					this.activity.inputText.setSelection(offset);
				} else {
					this.activity.inputText.setSelection(offset - 1);
				}
			}
		}

		return true;
	}
}
