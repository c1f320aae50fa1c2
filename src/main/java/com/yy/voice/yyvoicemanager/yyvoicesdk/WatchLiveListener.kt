/*
 * Contract for objects that start watching a live stream into a view; only starting and setting
 * the join listener must be implemented, and the other hooks default to doing nothing or just
 * logging.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

interface WatchLiveListener {

    fun startWatchLive(
        liveService: ILiveService?,
        contentView: View,
        roomOwnerUid: Long,
        channelName: String,
        codeRate: String,
        onNoMatchCodeRateCallback: OnNoMatchCodeRateCallback? = null
    )

    fun setLiveInfoListener(liveInfoListener: LiveInfoListener?) {

    }

    fun onDestroy() {
        // Logs with the implementing class's simple name, which identifies the actual watcher
        // being destroyed.
        MLog.info(javaClass.simpleName, "onDestroy");
    }

    fun setListener(listener: JoinThunderListener?)

    fun setStatusCallback(callback: WatchFailureListener?) {
    }
}
