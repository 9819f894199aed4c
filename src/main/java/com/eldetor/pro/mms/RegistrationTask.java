package com.eldetor.pro.mms;

final class RegistrationTask implements Runnable {
  final CustomMenuActivity activity;
  private final String username;
  private final String password;

  RegistrationTask(final CustomMenuActivity a, final String username, final String password) {
    activity = a;
    this.username = username;
    this.password = password;
  }

  @Override
  public void run() {
    try {
      // The status is stored before runStatusUpdate so the display reads the new value. If the call
      // fails, the previous status remains.
      activity.sipStatus = ContactResolver.getSipUserStatus(username, password,
          CustomMenuActivity.instance);
      CustomMenuActivity.runStatusUpdate(activity);
    } catch (Exception ex) {

    }
  }
}
