/*
 * Runs an unbindable service that shows an icon in a floating window above other apps from
 * onCreate until onDestroy. Touch events go to ActiveCallButtonDragListener, which holds the same
 * layout params object passed to addView. Clicks go to ActiveCallButtonClickListener.
 */
package com.eldetor.pro.mms;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

public class ActiveCallButton extends Service {

    WindowManager windowManager;
    ImageView bubbleView;
    boolean attached = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        bubbleView = new ImageView(this);
        bubbleView.setImageResource(R.drawable.main_icon);

        // TYPE_PHONE puts the view above other apps' windows, and FLAG_NOT_FOCUSABLE keeps key
        // input going to the window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        // The first position is 0 px from the left and 100 px from the top, counted from the
        // TOP|LEFT gravity corner.
        params.x = 0;
        params.y = 100;

        windowManager.addView(bubbleView, params);

        try {
            // The touch listener gets the same params instance that placed the window.
            this.bubbleView.setOnTouchListener(new ActiveCallButtonDragListener(this, params));
            this.bubbleView.setOnClickListener(new ActiveCallButtonClickListener(this));
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal is skipped when no view was created.
        if (bubbleView != null) windowManager.removeView(bubbleView);
    }

}
