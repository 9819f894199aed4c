/*
 * Receives PJSIP stack events and mirrors them into NativeService's static call state, local
 * broadcasts and the call log. A registration change broadcasts "sipRegStatusChanged" with the
 * current status. A call moves through CALLING or INCOMING, then CONFIRMED, and ends at
 * DISCONNECTED or NULL. At the end, a log entry is written and the shared number, states and
 * timestamp are reset. onIncomingCall and onCallState rely on each other's writes to these
 * statics: the previous state tells outgoing from incoming, and lastStateChange, set on CONFIRMED,
 * yields the duration.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

import org.pjsip.pjsua.PjCallback;
import org.pjsip.pjsua.PjThread;
import org.pjsip.pjsua.pjsip_inv_state;

final class PjsipCallback extends PjCallback {
   private PjsipCallback() {
   }

   /**
    * The byte argument is ignored; this is the constructor other package classes can call, since
    * the no-argument one is private.
    */
   PjsipCallback(byte unused) {
      this();
   }

   public final void onStarted(String info) {
      // Lets NativeService react to the stack having started before the event is logged.
      NativeService.onSipStarted(NativeService.context);
      Log.d("pjsip", "MyPjCallback.onStarted: " + info);
      AppUtils.generateTestMessages("66666666666", "Debug Logger", Integer.valueOf(1), "MyPjCallback.onStarted: " + info, false);
   }

   public final void onStopped(int restart) {
      // Any non-zero restart value is logged as restarting and zero as stopping; neither case
      // changes any state.
      if(restart != 0) {
         Log.d("pjsip", "MyPjCallback.onStopped: Restarting");
         AppUtils.generateTestMessages("66666666666", "Debug Logger", Integer.valueOf(1), "MyPjCallback.onStopped: Restarting", false);
      } else {
         Log.d("pjsip", "MyPjCallback.onStopped: Stopping");
         AppUtils.generateTestMessages("66666666666", "Debug Logger", Integer.valueOf(1), "MyPjCallback.onStopped: Stopping", false);
      }

   }

   public final void onRegState(int state) {
      try {
         // Each registration event takes a wake lock with a 10-second timeout, which expires by
         // itself, so no release call follows. A null power manager simply skips the lock.
         if(NativeService.powerManager != null) {
            PowerManager.WakeLock lock = NativeService.powerManager.newWakeLock(536870913, NativeService.canonicalName);
            if(lock != null) {
               lock.acquire(10000L);
            }
         }

         Log.d("pjsip", "MyPjCallback.onRegState: " + state);
         // The timestamp is recorded even when the PJSIP thread turns out to be missing.
         NativeService.setSipLastOnRegState(new Date());
         Log.e("pjsip", " Recorded onRegState timestamp");
         if(NativeService.getPjThread() == null) {
            Log.e("pjsip", " getPjThread() is null so bailing out.");
         } else {
            Intent intent = new Intent("sipRegStatusChanged");
            // Falls back to "Not Registered" when the status cannot be read, so the broadcast
            // always carries a value.
            String status = "Not Registered";

            try {
               status = NativeService.getPjThread().getRegStatusString();
            } catch (Exception e) {
               ;
            }

            intent.putExtra("status", status);
            LocalBroadcastManager.getInstance(NativeService.context).sendBroadcast(intent);
            // While incomingPending is set, each registration change also calls
            // startBackgroundRegistration.
            if(NativeService.incomingPending) {
               AppUtils.startBackgroundRegistration(NativeService.context, true, false);
            }

            NativeService.updateSipStatus(NativeService.context);
         }
      } catch (Exception e) {
         // Every Exception in this handler is swallowed, so none reaches the caller.
         ;
      }

   }

   /**
    * Both lock hooks do nothing. In this class, wake locks come only from onCreateEarlyLock,
    * onRegState and onIncomingCall.
    */
   public final void acquireLock() {
   }

   public final void releaseLock() {
   }

   /**
    * Takes the same kind of 10-second timed lock as onRegState, and does nothing when no power
    * manager exists.
    */
   public final void onCreateEarlyLock() {
      if(NativeService.powerManager != null) {
         PowerManager.WakeLock lock = NativeService.powerManager.newWakeLock(536870913, NativeService.canonicalName);
         if(lock != null) {
            lock.acquire(10000L);
         }
      }

   }

   public final void onIncomingCall(String caller) {
      PowerManager.WakeLock lock = null;

      try {
         if(NativeService.powerManager != null) {
            // Uses a different flag value from the other locks and is also limited to 10 seconds.
            lock = NativeService.powerManager.newWakeLock(805306394, NativeService.canonicalName);
            if(lock != null) {
               lock.acquire(10000L);
            }
         }

         AppUtils.generateTestMessages("66666666666", "Debug Logger", Integer.valueOf(1), "MyPjCallback.onIncomingCall: " + caller, true);
         // As in onRegState, the timestamp is recorded before the thread check.
         NativeService.setSipLastOnIncomingCall(new Date());
         Log.e("pjsip", " Recorded onIncomingCall timestamp");
         AppUtils.generateTestMessages("66666666666", "Debug Logger", Integer.valueOf(1), " Recorded onIncomingCall timestamp", false);
         if(NativeService.getPjThread() == null) {
            Log.e("pjsip", " getPjThread() is null so bailing out of ONINCOMINGCALL.");
            AppUtils.generateTestMessages("66666666666", "Debug Logger", Integer.valueOf(1), " getPjThread() is null so bailing out of ONINCOMINGCALL.", false);
            return;
         }

         // Setting both states to INCOMING makes onCallState log this call as incoming. Clearing
         // lastStateChange gives an unconfirmed call a duration of 0, type 51, plus a missed-call
         // notification.
         NativeService.setPreviousSipState(pjsip_inv_state.PJSIP_INV_STATE_INCOMING);
         NativeService.setCurrentSipState(pjsip_inv_state.PJSIP_INV_STATE_INCOMING);
         NativeService.setLastStateChange((Date)null);
         NativeService.setCurrentNumber(NativeService.getPjThread().getCurrentNumber());
         // A call that arrives while AppUtils.isInCall reports a call in progress is hung up
         // without a dialer or notification; the finally block still runs.
         if(AppUtils.isInCall(NativeService.context)) {
            NativeService.getPjThread().hungUpCall();
            return;
         }

         NativeService.updateSipStatus(NativeService.context);
         // Both branches show the incoming dialer; only when the user count is 0 or less does a
         // notification also appear.
         if(NativeService.getUserCount() > 0) {
            NativeService.showIncomingDialer();
         } else {
            NativeService.showIncomingDialer();

            try {
               Context serviceContext = NativeService.context;
               AppUtils.doNothing();
            } catch (Exception e) {
               ;
            }

            AppUtils.showIncomingCallNotification(NativeService.context, caller, caller);
         }
      } finally {
         // The local lock is left to its timeout. When one was created, NativeService's shared
         // wakeLock is released if it is held.
         if(lock != null) {
            lock.isHeld();
            if(NativeService.wakeLock != null && NativeService.wakeLock.isHeld()) {
               NativeService.wakeLock.release();
            }
         }

      }

   }

   public final void onCallState(pjsip_inv_state state, int txCount, int rxCount) {
      Log.d("pjsip", String.format("MyPjCallback.onCallState STATE:%s TX:%d RX:%d", new Object[]{state.toString(), Integer.valueOf(txCount), Integer.valueOf(rxCount)}));
      AppUtils.generateTestMessages("66666666666", "Debug Logger", Integer.valueOf(1), String.format("MyPjCallback.onCallState STATE:%s TX:%d RX:%d", new Object[]{state.toString(), Integer.valueOf(txCount), Integer.valueOf(rxCount)}), false);
      // CALLING sets both states. Because CONFIRMED updates only the current state, the previous
      // state is still CALLING at disconnect, which marks the call as outgoing.
      if(state == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
         NativeService.setPreviousSipState(state);
         NativeService.setCurrentSipState(state);
         NativeService.setLastStateChange((Date)null);
         NativeService.setCurrentNumber(NativeService.getPjThread().getCurrentNumber());
      }

      if(state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
         // This timestamp is both the base for the duration and the date logged for the call.
         NativeService.setLastStateChange(new Date());
         NativeService.setCurrentSipState(state);
         Intent confirmedIntent = new Intent("sipCallStateConfirmed");
         LocalBroadcastManager.getInstance(NativeService.context).sendBroadcast(confirmedIntent);
      }

      if(state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED || state == pjsip_inv_state.PJSIP_INV_STATE_NULL) {
         // call duration in seconds, measured from when the call was confirmed
         int duration = 0;
         if(NativeService.getLastStateChange() != null) {
            long now = new Date().getTime();
            Date lastChange = NativeService.getLastStateChange();
            // Example: a call confirmed and then disconnected 95,400 ms later gives 95400 / 1000 =
            // 95 seconds. A call shorter than one second counts as 0.
            duration = (int)(now - lastChange.getTime()) / 1000;
         }

         Date callDate;
         // A call that never reached CONFIRMED is dated at the moment it ends.
         if(NativeService.getLastStateChange() == null) {
            callDate = new Date();
         } else {
            callDate = NativeService.getLastStateChange();
         }

         MessageStore store = new MessageStore(NativeService.context);
         String dateString = DateFormat.format("yyyy-MM-dd kk:mm:ss", callDate).toString();
         // Outgoing calls get type 54 for a zero duration and 52 otherwise, with the number used
         // as both recipient and name.
         if(NativeService.getPreviousSipState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
            int outgoingType;
            if(duration == 0) {
               outgoingType = 54;
            } else {
               outgoingType = 52;
            }

            // Nothing is logged when the current number is null or empty.
            if(NativeService.getCurrentNumber() != null && NativeService.getCurrentNumber().length() > 0) {
               MessageStore callStore = store;
               String recipient = NativeService.getCurrentNumber();
               String recipientName = NativeService.getCurrentNumber();
               callStore.insertCallLog((String)null, recipient, recipientName, dateString, "", outgoingType, "", duration);
            }
         } else {
            // Incoming calls get type 51 for a zero duration and 53 otherwise. Unlike outgoing
            // entries, the number goes in the first argument.
            int incomingType;
            if(duration == 0) {
               incomingType = 51;
            } else {
               incomingType = 53;
            }

            if(NativeService.getCurrentNumber() != null && NativeService.getCurrentNumber().length() > 0) {
               store.insertCallLog(NativeService.getCurrentNumber(), (String)null, "", dateString, "", incomingType, "", duration);
               // Only a zero-duration incoming call raises the missed-call notification.
               if(incomingType == 51) {
                  AppUtils.showMissedCallNotification(NativeService.context, NativeService.getCurrentNumber(), NativeService.getCurrentNumber());
               }
            }
         }

         // Only DISCONNECTED is broadcast; a NULL state still logs and resets but sends nothing.
         if(state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            Intent disconnectedIntent = new Intent("sipCallStateDisconnected");
            LocalBroadcastManager.getInstance(NativeService.context).sendBroadcast(disconnectedIntent);
         }

         // Both paths reset number, states and timestamp, so the next call can be placed.
         NativeService.setCurrentNumber("");
         NativeService.setCurrentSipState(pjsip_inv_state.PJSIP_INV_STATE_NULL);
         NativeService.setPreviousSipState(pjsip_inv_state.PJSIP_INV_STATE_NULL);
         NativeService.setLastStateChange((Date)null);

         if(txCount + rxCount > 0) {
            (new Thread(new NoOpRunnable(this))).start();
         }
      }

      // Runs for every state, including those that match none of the branches above.
      NativeService.updateSipStatus(NativeService.context);
   }

   /**
    * Forwards the quality object unchanged as the "CallQuality" extra on a local "sipCallQuality"
    * broadcast.
    */
   public final void onCallQuality(PjThread.CallQuality quality) {
      Intent intent = new Intent("sipCallQuality");
      intent.putExtra("CallQuality", quality);
      LocalBroadcastManager.getInstance(NativeService.context).sendBroadcast(intent);
   }

   /**
    * Hold changes are only logged; they change no state and send no broadcast.
    */
   public final void onOnHoldState(boolean onHold) {
      String tag = NativeService.canonicalName;
      StringBuilder message = (new StringBuilder("onHoldState changed to: ")).append(onHold?"ONHOLD":"ACTIVE");
      Log.d(tag, message.toString());
   }

   /**
    * Posts the poor-internet failure message through NativeService.postOnMainThread. A failure to
    * look up the resource is logged rather than thrown.
    */
   public final void onFailedCall(String info) {
      try {
         Log.d(NativeService.canonicalName, "onFailedCall");
         NativeService.postOnMainThread(NativeService.context.getResources().getString(R.string.failed_to_make_the_call_poor_internet));
      } catch (Exception e) {
         Log.d(NativeService.canonicalName, "onFailedCall toast exception");
      }

   }
}
