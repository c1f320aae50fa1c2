// Working replacement of the app's task executor: main-thread work on a Handler of the main Looper,
// background work on a thread pool.
package com.yy.base.taskexecutor

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.Executors

object YYTaskExecutor {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val background = Executors.newCachedThreadPool { r -> Thread(r, "YYTaskExecutor").apply { isDaemon = true } }

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Always posts, even from the main thread.
     */
    fun postToMainThread(task: Runnable) {
        mainHandler.post(task)
    }

    fun postToMainThread(task: Runnable, delay: Long) {
        mainHandler.postDelayed(task, delay)
    }

    fun removeRunnableFromMainThread(task: Runnable) {
        mainHandler.removeCallbacks(task)
    }

    /**
     * Runs the task on a background thread. A delay is timed on the main Looper, with the task as
     * the token, so removeTask can still cancel it before it is handed to the pool.
     */
    fun execute(task: Runnable, delay: Long = 0) {
        if (delay <= 0) {
            background.execute(task)
        } else {
            mainHandler.postAtTime({ background.execute(task) }, task, SystemClock.uptimeMillis() + delay)
        }
    }

    /**
     * Removes the task wherever it still waits: posted with postToMainThread, or a delayed execute.
     */
    fun removeTask(task: Runnable) {
        mainHandler.removeCallbacks(task)
        mainHandler.removeCallbacksAndMessages(task)
    }
}
