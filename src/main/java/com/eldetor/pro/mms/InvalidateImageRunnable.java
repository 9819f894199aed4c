/*
 * Forces the ImageView to redraw. invalidate acts on the calling UI thread, and postInvalidate
 * queues a second invalidation through the view's message queue.
 */
package com.eldetor.pro.mms;

import android.widget.ImageView;

final class InvalidateImageRunnable implements Runnable {
    final HoudiniMmsActivity activity;
    private final ImageView imageView;
    InvalidateImageRunnable(final HoudiniMmsActivity activity, final ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }
    public void run() {
        this.imageView.invalidate();
        this.imageView.postInvalidate();
    }
}
