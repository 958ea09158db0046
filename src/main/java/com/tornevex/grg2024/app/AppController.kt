package com.tornevex.grg2024.app

import android.app.Application
import android.text.TextUtils

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The application: holds the one Volley queue that every screen sends its requests through.
 */
class AppController : Application() {

    private var mRequestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        mInstance = this
    }

    /**
     * Made on first use from the application context, so it outlives the screens.
     */
    val requestQueue: RequestQueue
        get() {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(applicationContext)
            }
            return mRequestQueue!!
        }

    fun <T> addToRequestQueue(req: Request<T>, tag: String) {
        req.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        requestQueue.add(req)
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        req.tag = TAG
        requestQueue.add(req)
    }

    companion object {
        private val TAG = AppController::class.java.simpleName
        private var mInstance: AppController? = null

        @Synchronized
        fun getInstance(): AppController? {
            return mInstance
        }
    }
}
