// Plain stand-in for the live SDK's broadcast component: keeps what it is told (subscriptions, mute
// flags, audio effect parameters, players, PCM and saver settings, canvases, encoder config, preview
// and published flags) in fields a test can read, and answers 0 (success) where the engine returns
// a code (true for the audio saver).
package tv.athena.live.base.manager

import android.view.ViewGroup
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderRtcConstant.CompressorParam
import com.thunder.livesdk.ThunderRtcConstant.LimterParam
import com.thunder.livesdk.ThunderRtcConstant.ReverbExParameter
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import tv.athena.live.api.broadcast.bean.AthCatonPromptInfo
import tv.athena.live.vsprotocol.IATHCustomVideoCamera
import tv.athena.live.api.broadcast.IAudioFilePlayer
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.broadcast.PublishQualityListener

class BroadcastComponent : IBroadcastComponentApi {
    /** "roomId/uid" of every subscribed stream. */
    val subscriptions = LinkedHashSet<String>()
    /** Nothing is published until stopLocalAudioStream(false). */
    var localAudioStopped = true
    /** uid -> stopped flag, as last told. */
    val remoteAudioStopped = HashMap<String, Boolean>()
    var allRemoteAudioStopped = false
    var audioDataIndication = false
    var audioConfig: IntArray? = null
    val audioFilePlayers = ArrayList<ThunderAudioFilePlayer>()
    @JvmField var audioFilePlayer: IAudioFilePlayer? = null
    var equalizerEnabled = false
    var eqGains: IntArray? = null
    var reverbEnabled = false
    var reverbExParameter: ReverbExParameter? = null
    var compressorEnabled = false
    var compressorParam: CompressorParam? = null
    var limiterEnabled = false
    var limiterParam: LimterParam? = null
    var micVolume = 0
    var soundEffect = 0
    var voiceChanger = 0
    var audioSourceType = 0
    var externalAudioProcessor = 0L
    /** enable, sampleRate, channel as last told. */
    var capturePcm: Triple<Boolean, Int, Int>? = null
    var renderPcm: Triple<Boolean, Int, Int>? = null
    var audioPlaySpectrum = false
    var audioSaverFile: String? = null
    var audioSaverModes: Pair<Int, Int>? = null
    var audioSaving = false
    var allRemoteVideoStopped = false
    /** uid -> stopped flag, as last told. */
    val remoteVideoStopped = HashMap<String, Boolean>()
    /** uid -> remote canvas. */
    val remoteVideoCanvases = HashMap<String?, ThunderVideoCanvas>()
    val remoteCanvasScaleModes = HashMap<String, Int>()
    @JvmField var customVideoCamera: IATHCustomVideoCamera? = null
    var localVideoCanvas: ThunderVideoCanvas? = null
    var localCanvasScaleMode: Int? = null
    var videoEncoderConfig: ThunderVideoEncoderConfiguration? = null
    /** Set by startPreview (custom camera) or startVideoPreview, cleared by stopVideoPreview. */
    var previewing = false
    var previewContainer: ViewGroup? = null
    var previewMode: Int? = null
    var previewInfo: AthCatonPromptInfo? = null
    /** Nothing is published until stopLocalVideoStream(false). */
    var localVideoStopped = true
    var publishQualityObserved = false
    var publishQualityListener: PublishQualityListener? = null
    /** bizCode -> extra info sent with the stream. */
    val mediaExtraInfos = HashMap<Int, ByteArray>()
    var frontCamera: Boolean? = null
    var mirrorMode: Int? = null

    override fun addSubscribe(roomId: String, uid: String): Int {
        subscriptions.add("$roomId/$uid")
        return 0
    }

    override fun removeSubscribe(roomId: String, uid: String): Int {
        subscriptions.remove("$roomId/$uid")
        return 0
    }

    override fun stopLocalAudioStream(stop: Boolean): Int {
        localAudioStopped = stop
        return 0
    }

    override fun stopRemoteAudioStream(uid: String, stop: Boolean): Int {
        remoteAudioStopped[uid] = stop
        return 0
    }

    override fun stopAllRemoteAudioStreams(stop: Boolean): Int {
        allRemoteAudioStopped = stop
        return 0
    }

    override fun enableAudioDataIndication(enable: Boolean): Int {
        audioDataIndication = enable
        return 0
    }

    override fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int): Int {
        audioConfig = intArrayOf(profile, commutMode, scenarioMode)
        return 0
    }

    override fun createAudioFilePlayer(): ThunderAudioFilePlayer {
        val player = ThunderAudioFilePlayer()
        audioFilePlayers.add(player)
        return player
    }

    override fun destroyAudioFilePlayer(player: ThunderAudioFilePlayer) {
        audioFilePlayers.remove(player)
    }

    override fun getAudioFilePlayer(): IAudioFilePlayer? = audioFilePlayer

    override fun setEnableEqualizer(enabled: Boolean): Int {
        equalizerEnabled = enabled
        return 0
    }

    override fun setEqGains(gains: IntArray): Int {
        eqGains = gains
        return 0
    }

    override fun setEnableReverb(enabled: Boolean): Int {
        reverbEnabled = enabled
        return 0
    }

    override fun setReverbExParameter(param: ReverbExParameter): Int {
        reverbExParameter = param
        return 0
    }

    override fun setEnableCompressor(enabled: Boolean): Int {
        compressorEnabled = enabled
        return 0
    }

    override fun setCompressorParam(param: CompressorParam): Int {
        compressorParam = param
        return 0
    }

    override fun setEnableLimiter(enabled: Boolean): Int {
        limiterEnabled = enabled
        return 0
    }

    override fun setLimiterParam(param: LimterParam): Int {
        limiterParam = param
        return 0
    }

    override fun setMicVolume(volume: Int): Int {
        micVolume = volume
        return 0
    }

    override fun setSoundEffect(mode: Int): Int {
        soundEffect = mode
        return 0
    }

    override fun setVoiceChanger(mode: Int): Int {
        voiceChanger = mode
        return 0
    }

    override fun setAudioSourceType(mode: Int): Int {
        audioSourceType = mode
        return 0
    }

    override fun setExternalAudioProcessor(eap: Long): Int {
        externalAudioProcessor = eap
        return 0
    }

    override fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int): Int {
        capturePcm = Triple(enable, sampleRate, channel)
        return 0
    }

    override fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int): Int {
        renderPcm = Triple(enable, sampleRate, channel)
        return 0
    }

    override fun enableAudioPlaySpectrum(enable: Boolean): Int {
        audioPlaySpectrum = enable
        return 0
    }

    override fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean {
        audioSaverFile = fileName
        audioSaverModes = Pair(saverMode, fileMode)
        audioSaving = true
        return true
    }

    override fun stopAudioSaver(): Boolean {
        audioSaving = false
        return true
    }

    override fun stopAllRemoteVideoStreams(stop: Boolean): Int {
        allRemoteVideoStopped = stop
        return 0
    }

    override fun stopRemoteVideoStream(uid: String, stop: Boolean): Int {
        remoteVideoStopped[uid] = stop
        return 0
    }

    override fun setRemoteVideoCanvas(canvas: ThunderVideoCanvas): Int {
        remoteVideoCanvases[canvas.uid] = canvas
        return 0
    }

    override fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int {
        remoteCanvasScaleModes[uid] = mode
        return 0
    }

    override fun setCustomVideoCamera(camera: IATHCustomVideoCamera) {
        customVideoCamera = camera
    }

    override fun setLocalVideoCanvas(canvas: ThunderVideoCanvas): Int {
        localVideoCanvas = canvas
        return 0
    }

    override fun setLocalCanvasScaleMode(mode: Int): Int {
        localCanvasScaleMode = mode
        return 0
    }

    override fun setVideoEncoderConfig(config: ThunderVideoEncoderConfiguration): Int {
        videoEncoderConfig = config
        return 0
    }

    override fun startPreview(container: ViewGroup, mode: Int, info: AthCatonPromptInfo) {
        previewContainer = container
        previewMode = mode
        previewInfo = info
        previewing = true
    }

    override fun startVideoPreview(): Int {
        previewing = true
        return 0
    }

    override fun stopVideoPreview(): Int {
        previewing = false
        return 0
    }

    override fun stopLocalVideoStream(stop: Boolean): Int {
        localVideoStopped = stop
        return 0
    }

    override fun observeLivePublishQuality(observe: Boolean, listener: PublishQualityListener?) {
        publishQualityObserved = observe
        publishQualityListener = listener
    }

    override fun setMediaExtraInfo(bizCode: Int, data: ByteArray?): Int {
        if (data == null) mediaExtraInfos.remove(bizCode) else mediaExtraInfos[bizCode] = data
        return 0
    }

    override fun switchFrontCamera(front: Boolean): Int {
        frontCamera = front
        return 0
    }

    override fun setLocalVideoMirrorMode(mode: Int): Int {
        mirrorMode = mode
        return 0
    }
}
