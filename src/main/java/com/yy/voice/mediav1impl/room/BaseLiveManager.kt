package com.yy.voice.mediav1impl.room

import android.content.Context
import com.yy.hiyo.voice.base.mediav1.protocal.IBaseMediaService
import com.yy.voice.mediav1impl.watcher.PlayConfig
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkListener

/**
 * Shared part of a room's media services: the room config, the VoiceSdkListener handed over by
 * setWatchLiveCallback, and the destroyed mark set by onDestroy. Join events are no-ops here.
 */
abstract class BaseLiveManager(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val managerConfig: LiveManagerConfig
) : IBaseMediaService {

    /**
     * Volatile so isDestroy sees onDestroy's write from any thread without locking.
     */
    @Volatile
    private var destroyed = false

    @Volatile
    private var sdkListener: VoiceSdkListener? = null

    /**
     * Only a VoiceSdkListener is kept; any other callback is ignored.
     */
    override fun setWatchLiveCallback(callback: Any) {
        // A later VoiceSdkListener replaces the kept one; a callback of another type leaves it in
        // place.
        if (callback is VoiceSdkListener) {
            sdkListener = callback
        }
    }

    override fun onJoining() {
    }

    override fun onJoinSuccess() {
    }

    override fun onJoinFail(errorCode: Int, errorMsg: String) {
    }

    override fun onDestroy() {
        destroyed = true
    }

    fun config(): LiveManagerConfig {
        return managerConfig
    }

    /**
     * Nothing configures a room-wide play config, so watchers get none.
     */
    fun playConfig(): PlayConfig? {
        return null
    }

    /**
     * Null until setWatchLiveCallback has been given a VoiceSdkListener.
     */
    fun resolveVoiceManager(): VoiceSdkListener? {
        return sdkListener
    }

    fun isDestroy(): Boolean {
        return destroyed
    }
}
