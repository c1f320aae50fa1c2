package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog

/**
 * Turns player status 3 (playing) into onStreamStateChanged(0) and status 4 into
 * onStreamStateChanged(reason); a status equal to the recorded one is not reported again.
 */
class VoiceSdkDelegateImpl : VoiceSdkDelegate {
    private var listener: VoiceSdkListener? = null
    /**
     * -1 is no player status, so the first status after creation or reset is always reported.
     */
    private var lastStatus = STATUS_NONE

    override fun setListener(listener: VoiceSdkListener?) {
        this.listener = listener
    }

    override fun onPlayStatusChanged(status: Int, reason: Int) {
        MLog.info(TAG, "onPlayStatusChanged status:$status, reason:$reason, last:$lastStatus")
        if (status == lastStatus) {
            return
        }
        // Recorded even with no listener set, so a listener set later misses this status until it
        // changes.
        lastStatus = status
        // Any status other than 3 passes reason on, e.g. status 4 with reason 2 reports 2.
        listener?.onStreamStateChanged(if (status == STATUS_PLAYING) 0 else reason)
    }

    override fun reset() {
        lastStatus = STATUS_NONE
    }

    companion object {
        private const val TAG = "VoiceSdkDelegate"
        private const val STATUS_NONE = -1
        private const val STATUS_PLAYING = 3
    }
}
