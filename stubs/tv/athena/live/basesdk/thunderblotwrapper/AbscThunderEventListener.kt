// Plain stand-in for the live SDK's engine event listener: every event has an empty default;
// LiveRoomComponentManager keeps the registered listeners and its fire* helpers send the events the
// engine would send.
package tv.athena.live.basesdk.thunderblotwrapper

import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats

abstract class AbscThunderEventListener {
    open fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {}
    open fun onError(errorCode: Int) {}
    open fun onStartPreview() {}
    open fun onFirstLocalVideoFrameSent(elapsedTime: Int) {}
    open fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {}
    open fun onRemoteVideoStopped(uid: String?, stop: Boolean) {}
    open fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {}
    open fun onRemoteVideoStatsOfUid(uid: String?, stats: RemoteVideoStats?) {}
}
