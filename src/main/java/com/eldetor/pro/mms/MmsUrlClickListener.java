/*
 * Builds a pipe-separated MMS setting string from the activity's text fields and APN radio
 * buttons, then asks for confirmation in a dialog. The Yes button hands the string to
 * SaveMmsUrlListener, which stores it. The No button gets a CancelDialogListener.
 */
package com.eldetor.pro.mms;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

final class MmsUrlClickListener
  implements View.OnClickListener
{
  final SelectProviderActivity activity;

  MmsUrlClickListener(SelectProviderActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    // Nothing happens until SelectProviderActivity.instance is set, because the radio buttons, the
    // toast and the save step all go through that static reference.
    if (SelectProviderActivity.instance != null)
    {
      EditText serverUrlText = this.activity.findViewById(R.id.editTextMMSCServerUrl);
      EditText proxyUrlText = this.activity.findViewById(R.id.editTextMMSProxyUrl);
      EditText proxyPortText = this.activity.findViewById(R.id.editTextMMSProxyPort);
      EditText proxyUsernameText = this.activity.findViewById(R.id.editTextMMSProxyUsername);
      EditText proxyPasswordText = this.activity.findViewById(R.id.editTextMMSProxyPassword);
      // The radio buttons are looked up on the static instance, while the text fields come from
      // the activity passed to the constructor.
      RadioButton manualApnButton = SelectProviderActivity.instance.findViewById(R.id.radioManualAPN);
      RadioButton automaticApnButton = SelectProviderActivity.instance.findViewById(R.id.radioAutomaticAPN);
      String mmsString = serverUrlText.getText().toString();
      // An empty MMSC URL stops here with a toast and no dialog. This value is not trimmed, so a
      // URL of only spaces passes the check.
      if (mmsString.length() == 0)
      {
        Toast.makeText(SelectProviderActivity.instance, R.string.please_specify_at_least_mmsc_url, Toast.LENGTH_LONG).show();
      }
      else
      {
        // Pipe-separated: MMSC URL, then proxy URL, port, username and password, each only if the previous one is set
        if (proxyUrlText.getText().toString().trim().length() > 0)
        {
          mmsString = mmsString + "|" + proxyUrlText.getText().toString().trim();
          if (proxyPortText.getText().toString().trim().length() > 0)
          {
            mmsString = mmsString + "|" + proxyPortText.getText().toString().trim();
            if (proxyUsernameText.getText().toString().trim().length() > 0)
            {
              mmsString = mmsString + "|" + proxyUsernameText.getText().toString().trim();
              if (proxyPasswordText.getText().toString().trim().length() > 0)
                mmsString = mmsString + "|" + proxyPasswordText.getText().toString().trim();
            }
          }
        }
        // If neither radio button is checked, no APN suffix is added.
        if (manualApnButton.isChecked())
          mmsString = mmsString + "|Manual";
        else if (automaticApnButton.isChecked())
          mmsString = mmsString + "|Automatic";
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle("Create String");
        String message = SelectProviderActivity.formatMessage(mmsString);
        AlertDialog.Builder dialogBuilder = builder.setMessage(message);
        // The same mmsString shown in the message is the one passed on to be saved.
        dialogBuilder.setPositiveButton("Yes", new SaveMmsUrlListener(this, mmsString));
        dialogBuilder.setNegativeButton("No", new CancelDialogListener(this));
        dialogBuilder.show();
      }
    }
  }
}
