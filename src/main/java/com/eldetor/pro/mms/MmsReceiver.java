package com.eldetor.pro.mms;

/**
 * Receives the WAP_PUSH_DELIVER broadcast of an MMS notification (application/vnd.wap.mms-message)
 * and hands it to MmsDownloadTask like SmsReceiver; a receiver of its own because the system sends
 * it only under the BROADCAST_WAP_PUSH permission.
 */
public class MmsReceiver extends SmsReceiver
{
}
