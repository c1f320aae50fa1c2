/*
 * A listener that runs every registered start-preview callback when the SDK reports preview start,
 * then unregisters itself from the service so it fires at most once.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class CameraPreviewStarter internal constructor(
    private val liveService: ILiveService,
    private val owner: CameraPreviewRegistry
) : AbscThunderEventListener() {
    override fun onStartPreview() {
        super.onStartPreview()
        // The callback list's monitor is held while iterating, and each callback runs inside that
        // lock.
        synchronized(owner.startPreviewCallbacks) {
            for (callback in owner.startPreviewCallbacks) {
                callback.startPreview()
            }
        }

        liveService.unRegisterAbsThunderEventListener(this)
    }
}
