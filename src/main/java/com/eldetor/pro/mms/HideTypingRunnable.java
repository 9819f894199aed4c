/*
 * ShowTypingRunnable posts this nine seconds (9000 ms) after it shows the typing label. It calls
 * hideTyping and swallows any exception.
 */
package com.eldetor.pro.mms;

final class HideTypingRunnable implements Runnable {
    final ShowTypingRunnable showTyping;
    HideTypingRunnable(final ShowTypingRunnable showTyping) {
        this.showTyping = showTyping;
    }
    public void run() {
        try {
            this.showTyping.activity.hideTyping();
        }
        catch (Exception ex) {}
    }
}
