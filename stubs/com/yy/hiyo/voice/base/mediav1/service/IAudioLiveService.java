// Working replacement of the host API's audio side of a live service: subscriptions, local and
// remote audio streams, audio effects, mixing players, PCM and volume callbacks, the audio saver,
// media extra info sent with the stream (null data clears a biz code) and the mic infos of the
// watched room. A Java interface, so Kotlin callers read getMicInfos() as the property micInfos.
// Results are boxed: null means the call reached no component.
package com.yy.hiyo.voice.base.mediav1.service;

import android.view.ViewGroup;

import com.thunder.livesdk.ThunderAudioFilePlayer;
import com.thunder.livesdk.ThunderRtcConstant;
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2.LiveInterconnectStreamInfo;

import java.util.HashMap;

import tv.athena.live.api.broadcast.IAudioFilePlayer;

public interface IAudioLiveService {

    Integer addSubscribe(String roomId, String uid);

    Integer removeSubscribe(String roomId, String uid);

    Integer stopLocalAudioStream(boolean stop);

    Integer stopRemoteAudioStream(String uid, boolean stop);

    Integer stopAllRemoteAudioStreams(boolean stop);

    Integer enableAudioEngine();

    void setAudioSourceType(int mode);

    Integer setAudioConfig(int profile, int commutMode, int scenarioMode);

    void setExternalAudioProcessor(long eap);

    Integer setMicVolume(int volume);

    Integer setEnableEqualizer(boolean enabled);

    Integer setEqGains(int[] gains);

    Integer setEnableReverb(boolean enabled);

    Integer setReverbExParameter(ThunderRtcConstant.ReverbExParameter param);

    Integer setEnableCompressor(boolean enabled);

    Integer setCompressorParam(ThunderRtcConstant.CompressorParam param);

    Integer setEnableLimiter(boolean enabled);

    Integer setLimiterParam(ThunderRtcConstant.LimterParam param);

    void setSoundEffect(int mode);

    Integer setVoiceChanger(int mode);

    ThunderAudioFilePlayer createAudioFilePlayer();

    void destroyAudioFilePlayer(ThunderAudioFilePlayer audioFilePlayer);

    IAudioFilePlayer getAudioFilePlayer();

    void enableAudioDataIndication(boolean enablePlay);

    Integer enableAudioDataIndication(ViewGroup viewGroup, boolean enablePlay);

    Integer setAudioVolumeIndication(ViewGroup viewGroup, int interval, int moreThanThd, int lessThanThd, int smooth);

    void enableCapturePcmDataCallBack(boolean enable, int sampleRate, int channel);

    void enableRenderPcmDataCallBack(boolean enable, int sampleRate, int channel);

    Integer enableRenderPcmDataCallBack(ViewGroup viewGroup, boolean enable, int sampleRate, int channel);

    void enableAudioPlaySpectrum(boolean enable);

    Integer setMediaExtraInfo(int bizCode, byte[] data);

    Boolean startAudioSaver(String fileName, int saverMode, int fileMode);

    Boolean stopAudioSaver();

    HashMap<Integer, LiveInterconnectStreamInfo> getMicInfos();
}
