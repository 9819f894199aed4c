/*
 * Runs 9000 ms after PostNotTypingRunnable and calls filterThreads with the recipient plus
 * "NotTyping", so recipient "abc" gives "abcNotTyping".
 */
package com.eldetor.pro.mms;

final class SendNotTypingRunnable implements Runnable {
	final PostNotTypingRunnable owner;
    private final String recipient;
    SendNotTypingRunnable(PostNotTypingRunnable owner, String s)
    {
        this.owner = owner;
        recipient = s;
    }

	@Override
    public final void run()
{
		try{
			owner.activity.filterThreads(recipient + "NotTyping");
		}
		catch (Exception e) { }		
    }
}
