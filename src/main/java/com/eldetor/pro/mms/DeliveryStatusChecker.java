/*
 * Runs as a background loop that takes one entry per second from a concurrent queue. An entry that
 * is not yet due goes back to the tail; otherwise the loop compares its stored status with the
 * delivery status ContactResolver reports for its external id. Callers add ids with enqueue from
 * any thread and end the loop with stop. After the loop exits, each entry still queued is set to
 * status 2 unless it is already 3 or 4, and the chat state is refreshed.
 */
package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Polls the delivery status of queued messages until they are delivered or the checks run out.
 */
public final class DeliveryStatusChecker implements Runnable{

	
	/**
	 * Each element is a ContentValues holding count, nextcheck_timestamp in epoch milliseconds and
	 * external_id, as built by enqueue.
	 */
	public ConcurrentLinkedQueue pendingQueue;
	private final int checkIntervalMs = 5000;
	HoudiniMmsActivity activity = null;
	Intent intent = null;
	Handler handler = null;
	private long lastCheckTime = -1;
	/**
	 * volatile so that a stop call from another thread is seen by the loop. The loop ends at its
	 * next check, within about one pass.
	 */
	private volatile boolean stopped = false;
	private boolean running = false;
	private Context context= null;
	   
	
	public DeliveryStatusChecker(Context context)
	{
		pendingQueue = new ConcurrentLinkedQueue();
		this.context = context;
	}
	
    public final void run() {
    	
    	try
    	{
	    	while (!stopped) {	    		
	    		// Only one element is handled per second, so with many entries each one is
	    		// revisited later than its nextcheck time asks.
	    		java.lang.Thread.sleep(1000);
	    		
	    		try
    			{
	    			ContentValues ele = (ContentValues)pendingQueue.poll();
	    			if(ele == null)
	    				continue;
	    			   				
	    			long ts = Calendar.getInstance().getTime().getTime();
	    			int count = ele.getAsInteger("count");  
	    			// An entry that is not yet due is appended again at the tail. This reorders
	    			// the queue but loses nothing.
	    			if(ts < ele.getAsLong("nextcheck_timestamp"))
	    			{
	    				pendingQueue.add(ele);	    				
	    				continue;
	    			}
	    			
	    			String externalId = ele.getAsString("external_id");	    			
	    			
		            MessageStore messageSource = new MessageStore(NativeService.context);
		            int smsstatus = messageSource.getStatusByExternalId(externalId);
		            
		            // Status 4 is what this code stores once the service reports delivered. Such
		            // an entry is dropped without a query, since it was already polled and is not
		            // re-added.
		            if (smsstatus != 4)
		            {
		            	// A delivered answer stores 4 and drops the entry. A queued answer stores
		            	// 3 unless the entry already has it. Every answer other than delivered
		            	// then counts as one more try.
		            	String delivery_status = ContactResolver.getDeliveryStatus(externalId);
		            	if(delivery_status.equalsIgnoreCase("delivered"))
					    {
		            		messageSource.updateStatusByExternalId(externalId, 4);
							AppUtils.refreshChatState(true);
							continue;
						}
		            	else if(delivery_status.equalsIgnoreCase("queued") && smsstatus != 3)
		            	{
		            		messageSource.updateStatusByExternalId(externalId, 3);
							AppUtils.refreshChatState(true);
		            	}
		            	
		            	// Backoff grows linearly: after try n the next check is n×5 s later. Tries
		            	// 1 to 10 therefore wait 5, 10, … 50 s (275 s in total), and the eleventh
		            	// try gives up.
		            	count++;
		            	if(count < 11)
		            	{
							ele.put("count", count);
							ele.put("nextcheck_timestamp", ts + count * 5000);
							pendingQueue.add(ele);
		            	}
		            	else
		            	{
		            		// On giving up, status 2 is written only if the stored status is not
		            		// 3; status 4 was already excluded above.
		            		if(smsstatus != 3  && smsstatus != 4)
		            		{
			            		messageSource.updateStatusByExternalId(externalId, 2);
								AppUtils.refreshChatState(true);
		            		}
		            	}
		            }
    			}
	    		catch(Exception ex)
	    		{
	    			
	    		}
	        }
    	}
    	catch(Exception ex)
    	{    		
    		// Only an interrupted sleep or another error outside the per-entry block reaches here.
    		// Per-entry errors are swallowed, and that entry is lost because it was already
    		// polled.
    		Crittercism.logHandledException(ex);
    	}    	
    	
		//Flush the queue
		try
		{
			// The loop stops when poll returns null, that is, once the queue is empty, or on the
			// first exception.
			while(pendingQueue != null)
			{
    			ContentValues ele = (ContentValues)pendingQueue.poll();
    			if(ele != null)
    			{
	    			String externalId = ele.getAsString("external_id");	    			
	    			
		            MessageStore messageSource = new MessageStore(NativeService.context);
		            int smsstatus = messageSource.getStatusByExternalId(externalId);
		            
		            if(smsstatus != 3 && smsstatus != 4)
		    			messageSource.updateStatusByExternalId(externalId, 2);
			    }
				else
				{
					break;
				}
			}
			AppUtils.refreshChatState(true);
		}
		catch(Exception ex)
		{
			
		}
		
    }
	  
	public final void stop() {		
        stopped = true;
    }

	/**
	 * Queues an id with count 0 and a next-check time of now, so it is queried on the first pass
	 * that reaches it.
	 */
	public final void enqueue(String uniqueId) {
		ContentValues ele = new ContentValues();		
		long ts = Calendar.getInstance().getTime().getTime();
		ele.put("count", 0);
		ele.put("nextcheck_timestamp", ts);
		ele.put("external_id", uniqueId);
		pendingQueue.add(ele);
	}
	
	
}
