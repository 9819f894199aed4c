/*
 * Applies a presence status string to the typing line of the activity reached through
 * owner.timerTask. It updates the call icon first and then picks what the line shows: the status
 * itself, the status with the invite prompt highlighted, an upgrade hint in place of the status,
 * the no-connection message for "-1", or blank for an empty status. Any exception is swallowed.
 */
package com.eldetor.pro.mms;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

final class TypingStatusUpdater implements Runnable {
    final PresenceUpdateRunnable owner;
    /**
     * The status to apply. A null value makes a call on it throw inside the try, which leaves the
     * line unchanged.
     */
    private final String text;

    TypingStatusUpdater(PresenceUpdateRunnable owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        new Handler();
        TextView view = owner.timerTask.activity.findViewById(R.id.textViewTyping);

        try {
            owner.timerTask.activity.updateCallIcon(text);

            // Nothing is changed while the view shows the typing string, so a status never
            // replaces it. updateCallIcon has already run by this point.
            if (!view.getText().toString().equals(HoudiniMmsActivity.instance.getResources().getString(R.string.typing))) {
                if (text.length() > 0) {
                    // "-1" (case-insensitive) shows the no-connection message and sets
                    // userSipStatus to "2" instead of showing the text.
                    if (!text.equalsIgnoreCase("-1")) {
                        view.setVisibility(View.VISIBLE);
                        view.setText(text);

                        // A status containing the invite prompt keeps its own text and only has
                        // the prompt highlighted, which is the text TypingLinkClickListener looks
                        // for on a tap.
                        if (text.indexOf(HoudiniMmsActivity.instance.getResources().getString(R.string.click_to_invite)) != -1) {
                            AppUtils.highlightMatches(view,
                                    HoudiniMmsActivity.instance.getResources().getString(R.string.click_to_invite),
                                    Color.BLACK);
                        } else if (NativeService.retryDelay <= 0L
                                && ContactResolver.hasActiveSubscription(HoudiniMmsActivity.instance) != 0) {
                            // Reached only when retryDelay is zero or less and
                            // hasActiveSubscription returns non-zero. The status is then replaced
                            // by the contact-status hint plus the upgrade prompt, and the prompt
                            // is highlighted so TypingLinkClickListener can act on it.
                            String defaultMessage = HoudiniMmsActivity.instance.getResources()
                                    .getString(R.string.dont_see_contact_status)
                                    + " "
                                    + HoudiniMmsActivity.instance.getResources()
                                    .getString(R.string.touch_to_upgrade_to_premium);

                            view.setText(defaultMessage);

                            AppUtils.highlightMatches(view,
                                    HoudiniMmsActivity.instance.getResources().getString(R.string.touch_to_upgrade_to_premium),
                                    Color.BLACK);
                        }
                    } else {
                        // The message is shown only for numbers longer than 3 characters, but
                        // userSipStatus is set either way.
                        if (owner.timerTask.activity.recipientNumber.length() > 3) {
                            view.setText(R.string.no_internet_connection_available);
                        }
                        owner.timerTask.activity.userSipStatus = "2";
                    }
                } else {
                    // An empty status blanks the text but leaves the view's visibility as it was.
                    view.setText("");
                }
            }
        } catch (Exception ignored) {
        }
    }
}
