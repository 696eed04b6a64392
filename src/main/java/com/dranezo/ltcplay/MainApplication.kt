/*
 * Sets up shared process-wide state. On start it publishes itself as the static instance,
 * initialises Contextor with the application context and starts the Sugar database, which it shuts
 * down again on terminate. It also owns one lazily built Volley request queue, which activities
 * reach through instance and addToRequestQueue, so requests can later be cancelled together by
 * tag.
 */
package com.dranezo.ltcplay

import android.app.Application
import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.dranezo.ltcplay.manager.Contextor
import com.orm.SugarContext

class MainApplication : Application() {

    private var requestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        Contextor.getInstance().init(applicationContext)
        SugarContext.init(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        SugarContext.terminate()
    }

    /**
     * Created on first use from the application context, so every later call gets the same queue.
     */
    private fun getRequestQueue(): RequestQueue? {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext)
        }
        return requestQueue
    }

    fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        // set the default tag if tag is empty
        request.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        getRequestQueue()?.add(request)
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        // Both overloads end up with the class's simple name as the tag when none is given, so
        // cancelPendingRequests(TAG) reaches requests from either.
        request.tag = TAG
        getRequestQueue()?.add(request)
    }

    fun cancelPendingRequests(tag: Any) {
        if (getRequestQueue() != null) {
            getRequestQueue()!!.cancelAll(tag)
        }
    }


    companion object {

        private val TAG = MainApplication::class.java.simpleName
        @get:Synchronized
        var instance: MainApplication? = null
            private set
    }
}
