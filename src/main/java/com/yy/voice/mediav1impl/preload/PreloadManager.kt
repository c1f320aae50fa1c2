package com.yy.voice.mediav1impl.preload

import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk

/**
 * Decides whether a room prefetches its CDN line and makes the Preloader that does it.
 */
object PreloadManager {

    /**
     * Follows the CDN preload switch, the same one VoiceLiveSdk checks before preloading a line.
     */
    fun isPreloadEnabled(): Boolean {
        return VoiceLiveSdk.isPreloadSwitchOpen()
    }

    /**
     * No watcher manager, no preloader.
     */
    fun createPreloader(watcherManager: IWatcherManager?, mediaInterface: IMediaInterface): Preloader? {
        // Null when watcherManager is null; a room without one gets no preloader and so prefetches
        // nothing.
        return watcherManager?.let { Preloader(it, mediaInterface) }
    }
}
