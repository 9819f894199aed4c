/*
 * Confirms the stock-message import: it shows a progress toast at once, then posts
 * ImportDoneRunnable 200 ms later on the current thread's looper.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

final class ImportYesListener implements DialogInterface.OnClickListener {
  final Preferences preferences;

  ImportYesListener(Preferences preferences) {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which) {
    Handler handler = new Handler();
    Toast.makeText(this.preferences.getBaseContext(), "Importing stock messages...", Toast.LENGTH_LONG).show();
    // The import runs on this same thread, so the 200 ms gap gives the first toast a chance to
    // draw before the import starts.
    handler.postDelayed(new ImportDoneRunnable(this), 200L);
  }
}
