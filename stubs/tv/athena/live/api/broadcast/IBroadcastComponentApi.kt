// Plain stand-in for the live SDK's broadcast component API; BroadcastComponent (held by
// LiveRoomComponentManager) keeps what it is told.
package tv.athena.live.api.broadcast

import android.view.ViewGroup
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderRtcConstant.CompressorParam
import com.thunder.livesdk.ThunderRtcConstant.LimterParam
import com.thunder.livesdk.ThunderRtcConstant.ReverbExParameter
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import tv.athena.live.api.broadcast.bean.AthCatonPromptInfo
import tv.athena.live.vsprotocol.IATHCustomVideoCamera

interface IBroadcastComponentApi {
    fun addSubscribe(roomId: String, uid: String): Int
    fun removeSubscribe(roomId: String, uid: String): Int
    fun stopLocalAudioStream(stop: Boolean): Int
    fun stopRemoteAudioStream(uid: String, stop: Boolean): Int
    fun stopAllRemoteAudioStreams(stop: Boolean): Int
    fun enableAudioDataIndication(enable: Boolean): Int
    fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int): Int
    fun createAudioFilePlayer(): ThunderAudioFilePlayer
    fun destroyAudioFilePlayer(player: ThunderAudioFilePlayer)
    fun getAudioFilePlayer(): IAudioFilePlayer?
    fun setEnableEqualizer(enabled: Boolean): Int
    fun setEqGains(gains: IntArray): Int
    fun setEnableReverb(enabled: Boolean): Int
    fun setReverbExParameter(param: ReverbExParameter): Int
    fun setEnableCompressor(enabled: Boolean): Int
    fun setCompressorParam(param: CompressorParam): Int
    fun setEnableLimiter(enabled: Boolean): Int
    fun setLimiterParam(param: LimterParam): Int
    fun setMicVolume(volume: Int): Int
    fun setSoundEffect(mode: Int): Int
    fun setVoiceChanger(mode: Int): Int
    fun setAudioSourceType(mode: Int): Int
    fun setExternalAudioProcessor(eap: Long): Int
    fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int): Int
    fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int): Int
    fun enableAudioPlaySpectrum(enable: Boolean): Int
    fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean
    fun stopAudioSaver(): Boolean
    fun stopAllRemoteVideoStreams(stop: Boolean): Int
    fun stopRemoteVideoStream(uid: String, stop: Boolean): Int
    fun setRemoteVideoCanvas(canvas: ThunderVideoCanvas): Int
    fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int
    fun setCustomVideoCamera(camera: IATHCustomVideoCamera)
    fun setLocalVideoCanvas(canvas: ThunderVideoCanvas): Int
    fun setLocalCanvasScaleMode(mode: Int): Int
    fun setVideoEncoderConfig(config: ThunderVideoEncoderConfiguration): Int
    fun startPreview(container: ViewGroup, mode: Int, info: AthCatonPromptInfo)
    fun startVideoPreview(): Int
    fun stopVideoPreview(): Int
    fun stopLocalVideoStream(stop: Boolean): Int
    fun observeLivePublishQuality(observe: Boolean, listener: PublishQualityListener?)
    fun setMediaExtraInfo(bizCode: Int, data: ByteArray?): Int
    fun switchFrontCamera(front: Boolean): Int
    fun setLocalVideoMirrorMode(mode: Int): Int
}
