package com.yy.voice.yyvoicemanager

import android.os.Handler
import android.os.Looper

/**
 * Main-thread helper of the voice module. Posts go through one Handler on the main Looper, so they
 * run in the order they were posted.
 */
object UiThreadHelper {
    private val handler = Handler(Looper.getMainLooper())

    fun isMainThread(): Boolean {
        // Compares loopers, so a thread that has no Looper never counts as the main thread.
        return Looper.myLooper() == Looper.getMainLooper()
    }

    /**
     * Always posts, even when called on the main thread.
     */
    fun post(task: Runnable) {
        handler.post(task)
    }

    fun postToMainThread(task: Runnable) {
        // The same as post: it always posts.
        post(task)
    }

    /**
     * Runs at once on the main thread; from any other thread it is posted.
     */
    fun postOrRun(task: () -> Unit) {
        if (isMainThread()) {
            task()
        } else {
            // Wrapped so it goes through the same Handler and keeps the order of posts.
            post(Runnable { task() })
        }
    }

    fun runOnUiThread(task: () -> Unit) {
        // The same as postOrRun: on the main thread it runs before any task that is already
        // posted.
        postOrRun(task)
    }
}

/**
 * Posts the task to the main thread, after the tasks posted before it.
 */
fun post(task: Runnable) {
    UiThreadHelper.post(task)
}
