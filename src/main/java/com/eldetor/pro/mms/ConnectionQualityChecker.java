/*
 * Makes up to retryCount timed connects, averages their durations, rates the average and asks the
 * activity to refresh its list. The static counter tracks consecutive failures, and a connect that
 * succeeds after failures restarts the recipient lookup.
 */
package com.eldetor.pro.mms;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures the TCP connect time to the server (NativeService's host and port setting; port 80 for
 * a plain http address) and rates it into CustomMenuActivity.defaultQuality.
 */
final class ConnectionQualityChecker implements Runnable {
  final CustomMenuActivity activity;

  ConnectionQualityChecker(final CustomMenuActivity a) {
    activity = a;
  }

  @Override
  public void run() {
    Socket sock = null;
    long timeToConnect;

    try {

      long returnTime = 0;
      long startTime;
      long endTime;
      int i = 0;

      do {

        // Closes the previous round's socket before making a new one, since a Socket that has
        // connected cannot connect again.
        if (sock != null) {
          sock.close();
        }
        sock = new Socket();
        final InetSocketAddress socketAddress = new InetSocketAddress(
            NativeService.serverHost, NativeService.serverPort);

        startTime = System.currentTimeMillis();
        sock.connect(socketAddress, 1 * 1000); // 1 second timeout
        endTime = System.currentTimeMillis();

        if (sock.isConnected()) {
          // A success after earlier failures (counter above zero) restarts the lookup for the
          // recipient, and then the failure count is reset.
          if (CustomMenuActivity.counter > 0) {
            activity.startLookup(activity.recipient);
          }
          CustomMenuActivity.counter = 0;
          returnTime = returnTime + (endTime - startTime);
        } else {
          // Setting i to retryCount ends the loop after i++, and returnTime is replaced rather
          // than added to, so the average becomes 1000 ms.
          CustomMenuActivity.counter = CustomMenuActivity.counter + 1;
          i = CustomMenuActivity.retryCount;
          returnTime = CustomMenuActivity.retryCount * 1000;
        }
        i++;
      } while (i < CustomMenuActivity.retryCount);

      // Example: with retryCount 3 and connects of 20, 30 and 40 ms, returnTime is 90 and the
      // average is 30. retryCount must be positive: zero throws ArithmeticException, which the
      // IOException handler does not catch.
      timeToConnect = (int) (returnTime / CustomMenuActivity.retryCount);

      sock.close();
    } catch (IOException e) {
      CustomMenuActivity.counter = CustomMenuActivity.counter + 1;
      // Any IOException, including a SocketTimeoutException from the one-second connect, sets the
      // full budget, which fails the last threshold and rates NO_INTERNET.
      timeToConnect = CustomMenuActivity.retryCount * 1000;
    } finally {
      sock = null;
    }

    // An average under 50 ms is good, under 400 ms ok, and under retryCount seconds bad; e.g. 120
    // ms gives QUALITY_OK.
    if (timeToConnect < 50) {
      CustomMenuActivity.defaultQuality = "QUALITY_GOOD";
    } else if (timeToConnect < 400) {
      CustomMenuActivity.defaultQuality = "QUALITY_OK";
    } else if (timeToConnect < CustomMenuActivity.retryCount * 1000) {
      CustomMenuActivity.defaultQuality = "QUALITY_BAD";
    } else {
      CustomMenuActivity.defaultQuality = "NO_INTERNET";
    }

    CustomMenuActivity.refreshListView(activity);
  }
}
