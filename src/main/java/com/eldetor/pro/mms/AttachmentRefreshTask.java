package com.eldetor.pro.mms;

/**
 * Wraps refreshAttachments so it can be posted as a Runnable.
 */
final class AttachmentRefreshTask implements Runnable {
	
	final SelectAttachmentActivity activity;
	
	
	AttachmentRefreshTask(SelectAttachmentActivity activity) {
		this.activity = activity;
	}
	
	
		@Override
		public void run() {
			SelectAttachmentActivity.refreshAttachments(activity);			
		}
}
