/*
 * Lazily builds and caches one DefaultHttpClient for the whole process, with a 20 second connect
 * timeout and a 150 second socket read timeout; every later call returns that same instance.
 */
package com.eldetor.pro.mms;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpClientFactory {
    private static DefaultHttpClient sharedClient;

    /**
     * Synchronized so that two threads calling at once cannot both build a client.
     */
    public static synchronized DefaultHttpClient getClient() {
        if (sharedClient != null) {
            return sharedClient;
        }

        // This first client is built only to borrow its default parameters and scheme registry. It
        // is then replaced by a client on a ThreadSafeClientConnManager, so one instance can serve
        // requests from several threads.
        sharedClient = new DefaultHttpClient();
        ClientConnectionManager connectionManager = sharedClient.getConnectionManager();
        HttpParams params = sharedClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 150000);
        ThreadSafeClientConnManager threadSafeManager =
                new ThreadSafeClientConnManager(params, connectionManager.getSchemeRegistry());
        sharedClient = new DefaultHttpClient(threadSafeManager, params);
        return sharedClient;
    }
}
