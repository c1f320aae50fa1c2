/*
 * Forwards audio control calls from the IAudioLiveService interface to live-room components
 * fetched from the nullable LiveRoomComponentManager given at construction. Publishing, effects,
 * mixing-player, recording and extra-info calls go to the IBroadcastComponentApi component, while
 * the mic-info call and the calls that take a ViewGroup go to WatchComponentApi. Every method
 * looks the component up again on each call and keeps no state of its own beyond the manager. When
 * the manager is null or has no such component, the call does nothing. Expression-bodied methods
 * then yield null, while block-bodied ones return Unit either way and discard any result from the
 * component.
 */
package com.yy.voice.liveroom.yyliveroom

import android.view.ViewGroup
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderRtcConstant.CompressorParam
import com.thunder.livesdk.ThunderRtcConstant.LimterParam
import com.thunder.livesdk.ThunderRtcConstant.ReverbExParameter
import com.yy.hiyo.voice.base.mediav1.service.IAudioLiveService
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2.LiveInterconnectStreamInfo
import tv.athena.live.api.broadcast.IAudioFilePlayer
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.base.manager.LiveRoomComponentManager

class AudioLiveServiceImpl(private val liveRoomComponentManager: LiveRoomComponentManager?) : IAudioLiveService{
    /**
     * 停止订阅指定用户在指定房间的流。
     * @param roomId 房间 ID
     * @param uid 用户 ID
     */
    override fun removeSubscribe(roomId: String, uid: String) =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            // Inside run the component is the innermost implicit receiver, so this call picks the
            // component's same-named method ahead of this class's own, and the same holds for
            // every run block below.
            removeSubscribe(roomId, uid)
        }
    /**
     * 开始订阅指定用户在指定房间的流。
     * @param roomId 房间 ID
     * @param uid 用户 ID
     */
    override fun addSubscribe(roomId: String, uid: String) =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            addSubscribe(roomId, uid)
        }

    /**
     * 暂停/重启本地音频流
     * @param stop
     */
    override fun stopLocalAudioStream(stop: Boolean) =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            stopLocalAudioStream(stop)
        }
    /**
     * 停止接收指定远端音频流
     * @param uid 用户 ID
     * @param stop
     */
    override fun stopRemoteAudioStream(uid: String, stop: Boolean) =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            stopRemoteAudioStream(uid,stop)
        }
    /**
     * 开启/关闭音频能量提示
     * @param enablePlay
     */
    override fun enableAudioDataIndication(enablePlay: Boolean) {
        // With a block body, whatever the component returns is dropped, so callers cannot tell
        // whether the lookup succeeded.
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            enableAudioDataIndication(enablePlay)
        }
    }

    /**
     * 设置音频参数
     * @param profile
     * @param commutMode
     * @param scenarioMode
     */
    override fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int) =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setAudioConfig(profile, commutMode, scenarioMode)
        }
    /**
     * 停止接收所有远端音频流
     * @param stop
     */
    override fun stopAllRemoteAudioStreams(stop: Boolean) =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            stopAllRemoteAudioStreams(stop)
        }
    /**
     * 释放混音对象
     * @param audioFilePlayer
     */
    override fun destroyAudioFilePlayer(audioFilePlayer: ThunderAudioFilePlayer) {
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            destroyAudioFilePlayer(audioFilePlayer)
        }
    }

    /**
     * 创建混音对象
     * @return 混音对象
     */
    override fun createAudioFilePlayer() =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            // Each call asks the component for a player, and destroyAudioFilePlayer above is the
            // matching release call. A null result can also come from a missing manager or
            // component.
            createAudioFilePlayer()
        }
    /**
     *  enable/disable 均衡器。 true表示enable，false表示disable。
     * @param enabled
     */
    override fun setEnableEqualizer(enabled: Boolean): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            // The Int? results of these effect setters are the component's return value passed
            // through unchanged, or null when no component was reached. This class does not
            // interpret them.
            setEnableEqualizer(enabled)
        }
    /**
     * enable/disable 混响。true表示enable，false表示disable。
     * @param enabled
     */
    override fun setEnableReverb(enabled: Boolean): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setEnableReverb(enabled)
        }
    /**
     * enable/disable 压缩器。true表示enable，false表示disable。
     * @param enabled
     */
    override fun setEnableCompressor(enabled: Boolean): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setEnableCompressor(enabled)
        }

    /**
     * 设置压缩器的参数值
     * @param param
     */
    override fun setCompressorParam(param: CompressorParam): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setCompressorParam(param)
        }
    /**
     * enable/disable 限制器。true表示enable，false表示disable。
     * @param enabled
     */
    override fun setEnableLimiter(enabled: Boolean): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setEnableLimiter(enabled)
        }
    /**
     * 设置均衡器各波段的增益
     * @param gains
     */
    override fun setEqGains(gains: IntArray): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            // The gains array is handed over as is, and neither its length nor its values are
            // checked here.
            setEqGains(gains)
        }
    /**
     * 设置限制器的参数值
     * @param param
     */
    override fun setLimiterParam(param: LimterParam): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setLimiterParam(param)
        }
    /**
     * 设置麦克风音量
     * @param volume
     */
    override fun setMicVolume(volume: Int): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setMicVolume(volume)
        }
    /**
     * 设置混响的参数值
     * @param param
     */
    override fun setReverbExParameter(param: ReverbExParameter): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setReverbExParameter(param)
        }
    /**
     * 设置音效模式。
     * @param mode
     */
    override fun setSoundEffect(mode: Int) {
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setSoundEffect(mode)
        }
    }
    /**
     * 设置变声模式
     * @param mode
     */
    override fun setVoiceChanger(mode: Int)  =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setVoiceChanger(mode)
        }

    /**
     * 通过恢复本地音频流来启用音频引擎
     */
    override fun enableAudioEngine(): Int?  =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            // Passing false to stopLocalAudioStream resumes the local stream, so a later
            // stopLocalAudioStream(true) stops it again. No separate engine switch is used on this
            // path.
            stopLocalAudioStream(false)
        }
    /**
     * The mode goes straight to the broadcast component with no result returned, and its meaning
     * is defined there.
     */
    override fun setAudioSourceType(mode: Int) {
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setAudioSourceType(mode)
        }
    }
    /**
     * eap is passed on as a raw Long, and this class does not store or release it.
     */
    override fun setExternalAudioProcessor(eap: Long) {
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setExternalAudioProcessor(eap)
        }
    }

    /**
     * Capture-side PCM callback settings: sampleRate and channel are forwarded unchanged, with no
     * validation here.
     */
    override fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            enableCapturePcmDataCallBack(enable, sampleRate, channel)
        }
    }

    /**
     * This overload, which takes no ViewGroup, goes to the broadcast component. The ViewGroup
     * overload further down goes to the watch component instead.
     */
    override fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            enableRenderPcmDataCallBack(enable, sampleRate, channel)
        }
    }

    override fun enableAudioPlaySpectrum(enable: Boolean) {
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            enableAudioPlaySpectrum(enable)
        }
    }
    /**
     * This uses a plain safe-call chain instead of run, giving null if the manager or component is
     * missing and otherwise whatever the component returns. It is typed as the IAudioFilePlayer
     * interface rather than as ThunderAudioFilePlayer.
     */
    override fun getAudioFilePlayer(): IAudioFilePlayer? =
            liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.getAudioFilePlayer()

    /**
     * 开始录制音频到文件
     * @param fileName 文件路径
     * @param saverMode
     * @param fileMode
     */
    override fun startAudioSaver(
        fileName: String,
        saverMode: Int,
        fileMode: Int
    ) =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            // fileName is handed over as a path with no checks here, and stopAudioSaver below is
            // the counterpart call.
            startAudioSaver(fileName,saverMode,fileMode)
        }
    /**
     * 结束音频录制
     */
    override fun stopAudioSaver() =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            stopAudioSaver()
        }

    /**
     * Media extra info sent with the stream under bizCode; null data stops sending it.
     */
    override fun setMediaExtraInfo(bizCode: Int, data: ByteArray?): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setMediaExtraInfo(bizCode, data)
        }

    /**
     * Mic info is read from the watch component rather than the broadcast one. The Int-keyed map
     * is returned as the component gives it, or null when unavailable.
     */
    override fun getMicInfos(): HashMap<Int, LiveInterconnectStreamInfo>? =
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            getMicInfos()
        }

    /**
     * interval, the two thresholds and smooth are forwarded in the same order, together with the
     * ViewGroup, to the watch component.
     */
    override fun setAudioVolumeIndication(
        viewGroup: ViewGroup,
        interval: Int,
        moreThanThd: Int,
        lessThanThd: Int,
        smooth: Int
    )=
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            setAudioVolumeIndication(viewGroup,interval,moreThanThd,lessThanThd,smooth)
        }

    override fun enableRenderPcmDataCallBack(
        viewGroup: ViewGroup,
        enable: Boolean,
        sampleRate: Int,
        channel: Int
    )=
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            enableRenderPcmDataCallBack(viewGroup,enable,sampleRate,channel)
        }

    /**
     * This works like the earlier overload without a ViewGroup but is routed to the watch
     * component together with the ViewGroup, so that component decides which view the setting
     * applies to.
     */
    override fun enableAudioDataIndication(
        viewGroup: ViewGroup,
        enablePlay: Boolean
    )=
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            enableAudioDataIndication(viewGroup,enablePlay)
        }
}
