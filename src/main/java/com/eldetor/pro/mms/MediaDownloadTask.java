/*
 * Downloads one media URL to a local file in the background. A static list of active URLs stops
 * the same address being fetched twice at once. The body is streamed to destPath. After a
 * non-empty transfer, the byte count is added to NativeService.bytesReceived, the attachment is
 * marked downloaded, and mediaType picks the follow-up step. The URL is removed from the list at
 * the end of the attempt, and onPostExecute refreshes the chat.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.crittercism.app.Crittercism;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public final class MediaDownloadTask extends AsyncTask
{
	String destPath;
	/**
	 * Selects the follow-up: 0 stores a compressed copy and an image/jpeg media record, 1 a
	 * video/mp4 record, and 6 refreshes the open chat. Any other value only saves the file.
	 */
	int mediaType;
	String recipient;
	/**
	 * The URL of the current attempt, passed to saveCompressedImage.
	 */
	String currentUrl;

	protected final Object doInBackground(Object[] paramArrayOfObject)
	{
		return downloadFile((String[])paramArrayOfObject);
	}

	protected final void onPostExecute(Object paramObject)
	{
		try
		{
			AppUtils.refreshChat();
		}
		catch (Exception localException)
		{
			Crittercism.logHandledException(localException);
		}
	}

	/**
	 * fileName is the destination path. paramString and paramLong are the recipient and message
	 * id, used only by the mediaType 6 refresh.
	 */
	public MediaDownloadTask(String fileName, int paramInt, String paramString, long paramLong)
	{
		this.destPath = fileName;
		this.mediaType = paramInt;
		this.recipient = paramString;
		this.messageId = paramLong;
	}

	/**
	 * URLs currently being fetched, shared by every task instance.
	 */
	private static ArrayList activeUrls = new ArrayList();
	long messageId;

	public static boolean isDownloading(String paramString)
	{
		Iterator localIterator = activeUrls.iterator();
		while (localIterator.hasNext())
		{
			String str = (String)localIterator.next();
			if (str.equalsIgnoreCase(paramString))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the URL is already in flight, and true after any attempt that ends
	 * normally, even a failed download. onPostExecute does not read the value.
	 */
	private Boolean downloadFile(String[] param) {
		int totalBytesWritten = 0;
		try
		{
			Thread.sleep(20L);
		}
		catch (InterruptedException localInterruptedException)
		{
			localInterruptedException.printStackTrace();
		}
		String textUrl = param[0];
		this.currentUrl = textUrl;
		AppUtils.releaseMediaResources();
		// The URL is claimed here and released just before true is returned.
		if (isDownloading(textUrl))
		{
			AppUtils.releaseMediaResources();
			return null;
		}
		activeUrls.add(textUrl);
		AppUtils.releaseMediaResources();
		try
		{
			File localFile = new File(this.destPath);
			localFile.exists();
			// Creates or truncates destPath before any network work.
			FileOutputStream localFileOutputStream = new FileOutputStream(this.destPath);
			String fileName = null;
			// Takes the last path segment without the query: "a/b/pic.jpg?s=1" gives "pic.jpg". It
			// is used as both names of the media record.
			if (textUrl.indexOf("?") >= 0)
				fileName = textUrl.substring(textUrl.lastIndexOf("/") + 1, textUrl.indexOf("?"));
			else
				fileName = textUrl.substring(textUrl.lastIndexOf("/") + 1, textUrl.length());
			URL url = new URL(textUrl);
			HttpURLConnection localHttpURLConnection = (HttpURLConnection)url.openConnection();
			localHttpURLConnection.setDoInput(true);
			localHttpURLConnection.setDoOutput(false);
			localHttpURLConnection.setUseCaches(false);
			localHttpURLConnection.connect();
			InputStream localInputStream = localHttpURLConnection.getInputStream();
			try
			{
				byte[] arrayOfByte = new byte[4096];
				int bytesRead;
				// read returns -1 at end of stream, which ends the loop.
				while ((bytesRead = localInputStream.read(arrayOfByte, 0, arrayOfByte.length)) >= 0)
				{
					localFileOutputStream.write(arrayOfByte, 0, bytesRead);
					totalBytesWritten += bytesRead;
				}
			}
			catch (Throwable localThrowable)
			{
				// A transfer that dropped before its declared length stays to be fetched again; a
				// whole one is still processed before the failure is passed on.
				localFileOutputStream.close();
				localInputStream.close();
				// Worked case: with a declared length of 5000, writing 5000 bytes still runs the
				// follow-up, but 3000 does not. An unknown length of -1 never matches.
				if (totalBytesWritten > 0 && totalBytesWritten == localHttpURLConnection.getContentLength())
				{
					NativeService.bytesReceived += totalBytesWritten;
					new MessageStore(NativeService.context);
					MessageStore.markAttachmentDownloaded(textUrl);
					if (this.mediaType == 0)
					{
						AppUtils.saveCompressedImage(this.destPath, this.currentUrl);
					}
					if (this.mediaType == 0)
					{
						Context appContext = NativeService.context;
						String path = this.destPath;
						Location location = new Location("");
						AppUtils.insertMediaRecord(path, fileName, fileName, false, "image/jpeg");
					}
					if (this.mediaType == 1)
					{
						Context appContext = NativeService.context;
						String path = this.destPath;
						Location location = new Location("");
						AppUtils.insertMediaRecord(path, fileName, fileName, true, "video/mp4");
					}
					if (this.mediaType == 6)
						try
					{
							AppUtils.refreshChatIfOpen(this.recipient, this.messageId, this.destPath);
					}
					catch (Exception localException2)
							{
								Crittercism.logHandledException(localException2);
							}
				}
				// If the rethrown Throwable is an Exception, the outer catch logs it and the URL
				// is then released.
				throw localThrowable;
			}
  
			localFileOutputStream.close();
			localInputStream.close();
			// At a normal end of stream only a non-zero size is required; the declared length is
			// not checked here.
			if (totalBytesWritten > 0)
			{
				NativeService.bytesReceived += totalBytesWritten;
				new MessageStore(NativeService.context);
				MessageStore.markAttachmentDownloaded(textUrl);
				if (this.mediaType == 0)
				{
					AppUtils.saveCompressedImage(this.destPath, this.currentUrl);
				}
				if (this.mediaType == 0)
				{
					Context appContext = NativeService.context;
					String path = this.destPath;
					Location location = new Location("");
					AppUtils.insertMediaRecord(path, fileName, fileName, false, "image/jpeg");
				}
				if (this.mediaType == 1)
				{
					Context appContext = NativeService.context;
					String path = this.destPath;
					Location location = new Location("");
					AppUtils.insertMediaRecord(path, fileName, fileName, true, "video/mp4");
				}
				if (this.mediaType == 6)
					try
				{
						AppUtils.refreshChatIfOpen(this.recipient, this.messageId, this.destPath);
				}
				catch (Exception localException1)
						{
							Crittercism.logHandledException(localException1);
						}
			}
 
		}
		catch (Exception localException)
		{
			// A connect error or any other Exception is logged here, and the URL is then released
			// below.
			if (localException.getMessage() != null)
				localException.getMessage();
			AppUtils.releaseMediaResources();
			Crittercism.logHandledException(localException);
		}
		
		// Frees the URL so a later task can fetch it again.
		activeUrls.remove(textUrl);
		
		return true;
	}
}
