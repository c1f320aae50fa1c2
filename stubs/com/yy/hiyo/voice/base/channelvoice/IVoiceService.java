// Working replacement of the host API's channel voice service interface: joining and leaving a
// voice channel, audio publishing, audio mixing, audio effects, PCM callbacks, media extra info and
// other-room voice. A Java interface, so Kotlin callers read its getters as properties
// (currentPlayerTimeMS) while implementers override them as functions.
package com.yy.hiyo.voice.base.channelvoice;

import android.content.Context;

import com.yy.hago.media.MediaEntity;
import com.yy.hiyo.voice.base.bean.CompressorParam;
import com.yy.hiyo.voice.base.bean.KtvAudioEffect;
import com.yy.hiyo.voice.base.bean.LimterParam;
import com.yy.hiyo.voice.base.bean.ReverbExParameter;
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack;

import java.util.HashMap;
import java.util.List;

public interface IVoiceService {

    void init(Context context);

    void joinNonMultiRoom(String channel, long uid, VoiceCallBack voiceCallBack);

    void exitChannel(String channel);

    boolean isInRoom();

    boolean isInRoom(String channel);

    boolean isJoinChannelSuccess();

    void updateToken(String channel, byte[] token);

    void enablePublishAudio(int audioSrc);

    void disablePublishAudio(int audioSrc);

    boolean isAudioPublishEnabled(int audioSrc);

    boolean isAudioPublishDisabled(int audioSrc);

    void startAudioMixing(String filePath, String uri, OnAudioPlayCallback callback, boolean enablePublish);

    void pauseAudioMixing();

    void resumeAudioMixing(boolean enablePublish);

    void stopAudioMixing();

    void adjustAudioMixingVolume(int volume);

    long getCurrentPlayerTimeMS();

    long getTotalPlayTimeMS();

    void enableAudioPlaySpectrum(boolean enable);

    void setMicVolume(int volume);

    void muteRemoteAudioStream(List<Long> uids, boolean muted);

    void muteRemoteAudioStream(Long uid, boolean muted);

    void muteAllRemoteAudioStreams(boolean muted);

    int sendUserAppMsgData(byte[] msgData, long uid, long playerTs);

    void publishByMode(int mode);

    void setEnableReverb(boolean enable);

    int setReverbExParameter(ReverbExParameter param);

    void setEnableEqualizer(boolean enabled);

    int setEqGains(int[] gains);

    void setEnableCompressor(boolean enabled);

    int setCompressorParam(CompressorParam param);

    void setEnableLimiter(boolean enabled);

    int setLimiterParam(LimterParam param);

    void setAudioEffect(KtvAudioEffect effect);

    void setVoiceChange(int mode);

    void setSoundEffect(int mode);

    void enableCapturePcmDataCallBack(boolean enable, int sampleRate, int channel);

    void enableRenderPcmDataCallBack(boolean enable, int sampleRate, int channel);

    byte[] transformPcm2Acc(byte[] pcmData, int sampleRate, int channel);

    byte[] transPCM2AAC(byte[] pcmIn, int sampleRate, int channel);

    void enableMediaMode(boolean enable);

    void setSceneId(String channelId, long sceneId);

    void enableAIDenoise(boolean enable);

    void startSendMediaExtraInfo(MediaEntity data);

    void stopSendMediaExtraInfo(int bizCode);

    void registerMediaExtraInfoReceiver(int bizCode, OnRecvMediaExtraInfoListener listener);

    void unRegisterMediaExtraInfoReceiver(int bizCode, OnRecvMediaExtraInfoListener listener);

    void updateUserSpeaking(HashMap<Long, Integer> newVolumeData);

    void subscribeOtherRoomVoice(String otherCid, List<Long> uids, boolean subscribeAudio);

    void unsubscribeOtherRoomVoice(String otherCid, List<Long> uids);

    void unsubscribeOtherRoomVoice(String otherCid);

    void unsubscribeAllOtherRoomVoice();

    void registerVoiceCallback(VoiceCallBack voiceCallBack);

    void registerLagCallback(OnLagCallback onLagCallback);

    void unRegisterLagCallback(OnLagCallback onLagCallback);

    void sendRoomNotify(String content);

    boolean startAudioSaver(String fileName, int saverMode, int fileMode);

    boolean stopAudioSaver();

    void setMiddlewareInfo(String content);

    /**
     * Told about the audio file started by startAudioMixing: it has played to its end, or failed.
     */
    interface OnAudioPlayCallback {
        void onPlayEnd();

        void onPlayError(int errorCode);
    }
}
