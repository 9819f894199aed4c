/*
 * Lists five audio routing choices; no behaviour is attached to the constants here.
 */
package com.eldetor.pro.mms;

enum AudioRoute {
   Default,
   Bluetooth,
   Speakerphone,
   Ring,
   None
}
