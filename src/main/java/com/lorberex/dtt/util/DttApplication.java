/*
 * Application subclass that, in onCreate, publishes itself and its application context through
 * static accessors, and lazily builds one Volley request queue shared by every caller. Requests
 * are tagged before being queued so that cancelPendingRequests can later cancel them as a group by
 * that tag.
 */
package com.lorberex.dtt.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

public class DttApplication extends Application {
    private static final String CLASSNAME = "DttApplication";
    private static boolean isProduction = true;
    private static DttApplication sInstance;

    private RequestQueue mVolleyRequestQueue;


    @Override
    public void onCreate() {
        super.onCreate();
        // The static getters return null until this runs, so code reading them before the
        // application is created gets null.
        DttApplication.context = getApplicationContext();
        sInstance = this;
    }

    private static Context context;


    public static synchronized DttApplication getInstance() {
        return sInstance;
    }

    public static Context getContext(){
        return context;
    }

    public static boolean isProduction() {
        return isProduction;
    }

    @Override
    public void onLowMemory() {
        Log.w(CLASSNAME, "DttApplication.low memory!");
    }

    public RequestQueue getRequestQueue() {
        // Built on first use rather than in onCreate; this check keeps later calls on the same
        // queue instead of creating a new one each time.
        if (mVolleyRequestQueue == null) {
            mVolleyRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mVolleyRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? CLASSNAME : tag);
        VolleyLog.d("Adding to request queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(CLASSNAME);
        VolleyLog.d("Adding to request queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If nothing was ever queued the queue was never built, so there is nothing to cancel.
        if (mVolleyRequestQueue != null) {
            mVolleyRequestQueue.cancelAll(tag);
        }
    }
}
