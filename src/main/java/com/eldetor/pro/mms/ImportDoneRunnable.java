/*
 * Posted by ImportYesListener, this imports stock messages through Preferences and then shows a
 * long "Done." toast once that call returns.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

final class ImportDoneRunnable implements Runnable {
  final ImportYesListener owner;

  ImportDoneRunnable(ImportYesListener owner) {
    this.owner = owner;
  }

  public final void run() {
    this.owner.preferences.importStockMessages();
    Toast.makeText(this.owner.preferences.getBaseContext(), "Done.", Toast.LENGTH_LONG).show();
  }
}
