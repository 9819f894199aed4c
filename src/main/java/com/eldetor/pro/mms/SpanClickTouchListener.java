/*
 * Lets clickable spans inside a TextView react to taps. It maps the touch point to a character
 * offset in the text layout and fires the first ClickableSpan at that offset when the finger
 * lifts. A touch down or up over a span is reported as handled; anything else is left to the view.
 */
package com.eldetor.pro.mms;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class SpanClickTouchListener implements View.OnTouchListener {
    final MessageListAdapter holder;

    SpanClickTouchListener(MessageListAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        CharSequence charSequence = ((TextView) view).getText();
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(charSequence);
        TextView textView = (TextView) view;
        int actionMasked = motionEvent.getAction();
        // getAction value 1 is ACTION_UP and 0 is ACTION_DOWN; moves, cancels and any other action
        // return false at once.
        if (actionMasked != 1) {
            if (actionMasked != 0) return false;
        }
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // Converts view coordinates to text layout coordinates by removing padding and adding
        // scroll. For example, a touch at x 50 with 10 left padding and no scroll lands at layout
        // x 40.
        int paddingLeft = x - textView.getTotalPaddingLeft();
        int paddingTop = y - textView.getTotalPaddingTop();
        int paddingLeft2 = paddingLeft + textView.getScrollX();
        int paddingTop2 = paddingTop + textView.getScrollY();
        Layout layout = textView.getLayout();
        int lineForVertical = layout.getLineForVertical(paddingTop2);
        int offsetForHorizontal = layout.getOffsetForHorizontal(lineForVertical, (float) paddingLeft2);
        // Searching the empty range at the offset returns the spans that cover that character.
        ClickableSpan[] clickableSpanArr = (ClickableSpan[]) spannable.getSpans(offsetForHorizontal, offsetForHorizontal, ClickableSpan.class);
        if (clickableSpanArr.length != 0) {
            if (actionMasked == 1) {
                clickableSpanArr[0].onClick(textView);
            }
            // Both down and up over a span return true and consume the event, but the click fires
            // only on up.
            return true;
        }
        return false;
    }
}
