// Plain stand-in for the live SDK's room component manager: holds the broadcast component
// (BroadcastComponent) and the watch component (WatchComponent) (a test may set either to null),
// keeps the registered engine event listeners and the join, token, parameters and leave it was
// told, and lets its caller fire the events the engine would send (fire* helpers).
package tv.athena.live.base.manager

import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class LiveRoomComponentManager {
    var broadcastComponent: BroadcastComponent? = BroadcastComponent()
    var watchComponent: WatchComponent? = WatchComponent()
    val thunderEventListeners = CopyOnWriteArrayList<AbscThunderEventListener>()
    /** Every parameters string told, in order. */
    val parameters = ArrayList<String>()
    /** The preload flag of the last leave, null while not left. */
    var leftWithPreload: Boolean? = null
    var joinedChannel: String? = null
    var joinedUid: String? = null
    var token: ByteArray? = null

    fun <T> getOtherComponentApi(clazz: Class<T>): T? = when (clazz) {
        IBroadcastComponentApi::class.java -> clazz.cast(broadcastComponent)
        WatchComponentApi::class.java -> clazz.cast(watchComponent)
        else -> null
    }

    /** Joining succeeds or fails only when the caller fires fireJoinRoomSuccess / fireError. */
    fun join(channelId: String, uid: String, token: ByteArray?) {
        joinedChannel = channelId
        joinedUid = uid
        this.token = token
        leftWithPreload = null
    }

    fun updateToken(token: ByteArray) {
        this.token = token
    }

    fun setParameters(params: String): Int {
        parameters.add(params)
        return 0
    }

    fun leave(preload: Boolean) {
        leftWithPreload = preload
    }

    fun registerAbsThunderEventListener(listener: AbscThunderEventListener) {
        thunderEventListeners.addIfAbsent(listener)
    }

    fun unRegisterAbsThunderEventListener(listener: AbscThunderEventListener) {
        thunderEventListeners.remove(listener)
    }

    fun fireJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
        thunderEventListeners.forEach { it.onJoinRoomSuccess(room, uid, elapsed) }
    }

    fun fireError(errorCode: Int) {
        thunderEventListeners.forEach { it.onError(errorCode) }
    }

    fun fireStartPreview() {
        thunderEventListeners.forEach { it.onStartPreview() }
    }

    fun fireFirstLocalVideoFrameSent(elapsedTime: Int) {
        thunderEventListeners.forEach { it.onFirstLocalVideoFrameSent(elapsedTime) }
    }

    fun fireRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
        thunderEventListeners.forEach { it.onRemoteVideoPlay(uid, width, height, elapsed) }
    }

    fun fireRemoteVideoStopped(uid: String?, stop: Boolean) {
        thunderEventListeners.forEach { it.onRemoteVideoStopped(uid, stop) }
    }

    fun fireVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
        thunderEventListeners.forEach { it.onVideoSizeChanged(uid, width, height, rotation) }
    }

    fun fireRemoteVideoStatsOfUid(uid: String?, stats: RemoteVideoStats?) {
        thunderEventListeners.forEach { it.onRemoteVideoStatsOfUid(uid, stats) }
    }
}
