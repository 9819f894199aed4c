/*
 * Saves the custom MMS settings from ProviderOtherActivity into the "mmsurl" default preference as
 * one pipe-separated string, then closes the screen. The MMSC URL is required. Proxy URL, port and
 * username are each appended only when all the fields before them are non-empty, and the password
 * follows whenever a username is appended.
 */
package com.eldetor.pro.mms;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class SaveMmsSettingsListener implements View.OnClickListener {
  final ProviderOtherActivity activity;

  SaveMmsSettingsListener(ProviderOtherActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View view) {
    // Nothing happens when no ProviderOtherActivity is active. The fields are read from
    // this.activity, while the toast, the preferences and finish use activeInstance.
    if (ProviderOtherActivity.activeInstance != null) {
      EditText editTextMMSCServerUrl = this.activity.findViewById(R.id.editTextMMSCServerUrl);
      EditText editTextMMSProxyUrl = this.activity.findViewById(R.id.editTextMMSProxyUrl);
      EditText editTextMMSProxyPort = this.activity.findViewById(R.id.editTextMMSProxyPort);
      EditText editTextMMSProxyUsername = this.activity.findViewById(R.id.editTextMMSProxyUsername);
      EditText editTextMMSProxyPassword = this.activity.findViewById(R.id.editTextMMSProxyPassword);
      String mmsStr = editTextMMSCServerUrl.getText().toString();
      // An empty MMSC URL shows a toast and returns without saving or closing.
      if (mmsStr.length() == 0) {
        Toast.makeText(ProviderOtherActivity.activeInstance, R.string.please_specify_at_least_mmsc_url, Toast.LENGTH_LONG).show();
        return;
      }
      // Each optional part depends on the one before it, so a port entered without a proxy URL is
      // dropped. For example, URL "A", proxy "B", port "80" and no username give "A|B|80".
      if (editTextMMSProxyUrl.getText().toString().length() > 0) {
        mmsStr = new StringBuilder(String.valueOf(mmsStr)).append("|").append(editTextMMSProxyUrl.getText().toString()).toString();
        if (editTextMMSProxyPort.getText().toString().length() > 0) {
          mmsStr = new StringBuilder(String.valueOf(mmsStr)).append("|").append(editTextMMSProxyPort.getText().toString()).toString();
          if (editTextMMSProxyUsername.getText().toString().length() > 0) {
            mmsStr = new StringBuilder(String.valueOf(mmsStr)).append("|").append(editTextMMSProxyUsername.getText().toString()).toString();
            // The password is appended even when it is empty: username "u" with no password gives
            // "A|B|80|u|".
            mmsStr = new StringBuilder(String.valueOf(mmsStr)).append("|").append(editTextMMSProxyPassword.getText().toString()).toString();
          }
        }
      }
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ProviderOtherActivity.activeInstance);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("mmsurl", mmsStr);
      editor.commit();
      ProviderOtherActivity.activeInstance.finish();
    }
  }
}
