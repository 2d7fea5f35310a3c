package com.daltaro.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.daltaro.application.VictoriousApp;

/**
 * One request queue for the whole app, built eagerly when the class loads.
 */
class VolleyManagerSingleton
{
    private final RequestQueue mRequestQueue;
    private static final VolleyManagerSingleton sInstance = new VolleyManagerSingleton();

    private VolleyManagerSingleton()
    {
        // use cache directory for offline caching
        // use basic network over HurlStack for HTTP communication
        DiskBasedCache diskBasedCache = new DiskBasedCache(VictoriousApp.getAppContext().getCacheDir(), 1048576);
        BasicNetwork network = new BasicNetwork(new HurlStack());

        // ready for data
        mRequestQueue = new RequestQueue(diskBasedCache, network);
        // The queue must be started or added requests are never dispatched.
        mRequestQueue.start();
    }

    public static VolleyManagerSingleton getInstance()
    {
        return sInstance;
    }

    /**
     * This is a method for wrapping up network work for API call
     *
     * @param request A request encapsulate options what can be sent to server
     * @param <T>    Generic type for a request
     */

    public <T> void addToRequestQueue(Request<T> request)
    {
        mRequestQueue.add(request);
    }
}
