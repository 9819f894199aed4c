package com.eldetor.pro.mms;

/**
 * Wraps returnLocationResult so it can be posted as a Runnable.
 */
final class AttachmentRefreshTask implements Runnable {
	
	final SelectAttachmentActivity activity;
	
	
	AttachmentRefreshTask(SelectAttachmentActivity activity) {
		this.activity = activity;
	}
	
	
		@Override
		public void run() {
			activity.returnLocationResult();			
		}
}
