/*
 * Call phases for the dialer. UNKNOWN makes CallStatusUpdater derive the phase from the SIP invite
 * state.
 */
package com.eldetor.pro.mms;

enum CallState
{
   UNKNOWN, NONE, CALLING, INCOMING, ACTIVE
}
