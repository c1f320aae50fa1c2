// Working replacement of the host API's live video service interface: anchor live, audience
// watching, link mic, linked anchors, multi-person video, masks and video effects. A Java
// interface, so Kotlin callers read its getters as properties (rtcEngine, multiLiveWatchView,
// isSelfLiving, lowerCodeRateFetcher, streamInfo) while implementers override them as functions.
package com.yy.hiyo.voice.base.channelvoice;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.appbase.live.LiveCallback;
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.hiyo.voice.base.bean.LinkMicRoleEnum;
import com.yy.hiyo.voice.base.bean.LiveStreamBean;
import com.yy.hiyo.voice.base.bean.MaskInfo;
import com.yy.hiyo.voice.base.bean.MicInfo;
import com.yy.hiyo.voice.base.bean.MicStatusBean;
import com.yy.hiyo.voice.base.bean.VideoEffect;
import com.yy.hiyo.voice.base.bean.VideoEffectConfig;
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback;
import com.yy.hiyo.voice.base.roomvoice.OnLiveQualityListener;

import java.util.ArrayList;
import java.util.List;

public interface IKtvVideoService {

    void startLive(View previewView, boolean useFront, int mode, int codeRate);

    void stopLive();

    void pauseLive();

    void resumeLive();

    boolean isSelfLiving();

    void setAnchorLiveQualityLevel(int qualityLevel);

    void startWatchLive(View playView, long roomOwnerUid, String codeRate, OnNoMatchCodeRateCallback callback);

    void stopWatchLive();

    void stopWatchLive(String channelId, long anchorUid);

    void changeWatchLiveCodeRate(String codeRate, OnNoMatchCodeRateCallback callback);

    void changeShowVideo(boolean videoMode);

    void interceptVideo(boolean interceptVideo);

    void listenLineStreamInfos();

    void prefetchStremInfo(long uid, List<String> channelList);

    void handleSpanChannelWatch(boolean subscribe, String virtualRoom, long channelOwnerUid);

    void reusePlay(View playView, long remoteUid);

    void switchBroadcast();

    void checkPushCdn(String channelId);

    void muteAllRemoteAudioAndVideoStreams(String cid, boolean mute);

    boolean isAudienceWatch(String channelId);

    boolean isTestAudienceWatchSource();

    LiveStreamBean getStreamInfo();

    LowerCodeRateFetcher getLowerCodeRateFetcher();

    void setLowerCodeRateFetcher(LowerCodeRateFetcher fetcher);

    void registerLiveQualityNotify(OnLiveQualityListener notify);

    void unRegisterLiveQualityNotify(OnLiveQualityListener notify);

    void registerVideoCallback(LiveCallback liveCallback);

    void registerRemoteVideoCallback(IRemoteVideoStatsCallback callback);

    void unregisterRemoteVideoCallback(IRemoteVideoStatsCallback callback);

    void registerLocalVideoCallback(ILocalVideoStatsCallback callback);

    void unregisterLocalVideoCallback(ILocalVideoStatsCallback callback);

    IVoiceEngine getRtcEngine();

    IRtcEnginer getRtcEngineEx();

    IThunderPreviewView createPreviewView(Context context);

    IThunderPlayerView createPlayerView(Context context);

    void setMirrorMode(int mirrorMode);

    int getVideoMirrorOpenValue();

    int getVideoMirrorNormalValue();

    void switchFrontCamera(boolean useFront);

    void startCameraPreview(View previewView, boolean useFront);

    void stopCameraPreview();

    void registerCameraPreviewCallback(ICameraPreviewCallback previewCallback);

    void unregisterCameraPreviewCallback(ICameraPreviewCallback previewCallback);

    void registerStartCameraPreviewCallback(ICameraPreviewCallback previewCallback);

    void unregisterStartCameraPreviewCallback(ICameraPreviewCallback previewCallback);

    void watchOtherAnchorVideo(String sid, Long uid, ViewGroup videoContainer, boolean isSelfRoomOwner,
                               boolean subscribe, OnWatchStateListener watchListener);

    void unWatchOtherAnchorVideo(String otherAnchorSid, Long otherUid, boolean isSelfRoomOwner);

    void audienceCheckWatchLinkValid(String sid, Long uid, String otherAnchorSid, Long otherAnchorUid,
                                     ICommonCallback<Boolean> callback);

    void bizStopLinkMic();

    void startLinkVideo(LinkMicRoleEnum role, String sid, Long otherUid, View audiencePreviewView,
                        OnWatchStateListener watchListener);

    void startLinkAudio(LinkMicRoleEnum role, String sid, Long otherUid);

    void linkSwitchToVideo(LinkMicRoleEnum role, String sid, Long otherUid, View audiencePreviewView,
                           OnWatchStateListener watchListener);

    void linkSwitchToAudio(LinkMicRoleEnum role, String sid, Long otherUid);

    void hangupLinkMic(LinkMicRoleEnum role, String sid, Long otherUid);

    void useMask(MaskInfo mask, ICommonCallback<Boolean> callback);

    void userArGift(String path, ICommonCallback<String> callback);

    void initVideoEffectConfig(VideoEffectConfig config);

    void updateVideoEffect(VideoEffect effect);

    void deInitVideoEffect();

    void initMultipleVideoContainer(FrameLayout viewGroup, Bitmap bitmap, IMultiVideoEventHandler eventHandler,
                                    ViewGroup micContainer, MultiVideoConfig config);

    void updateMultipleVideo(ArrayList<MicInfo> livingUsers);

    void updateMultiMicStatus(ArrayList<MicStatusBean> micStatus);

    void registerMultiVideoLayoutChangeListener(OnVideoLayoutChangeListener listener, boolean notifyWhenAdd);

    void unRegisterMultiVideoLayoutChangeListener(OnVideoLayoutChangeListener listener);

    YYFrameLayout getMultiLiveWatchView();

    YYFrameLayout getMultiVideoMicView();

    void updateMultiVideoMini(FrameLayout container, boolean isMini);

    void stopMultiVideo();

    void showLightEffectView(MultiVideoLightItemData data);

    void closeLightEffectView();

    void showUserInfoOnMic();

    void hideUserInfoOnMic();

    /**
     * Supplies a lower code rate to the watching side.
     */
    interface LowerCodeRateFetcher {
    }
}
