// Plain stand-in for the host's activity stack (host service): keeps the activity the host tells it
// is current (setCurrentActivity) and answers with it.
package com.yy.base.startup

import android.app.Activity

class ActivityStackManager private constructor() {
    private var current: Activity? = null

    fun setCurrentActivity(activity: Activity?) {
        current = activity
    }

    fun currentActivity(): Activity? = current

    companion object {
        private val instance = ActivityStackManager()

        fun getInstance(): ActivityStackManager = instance
    }
}
