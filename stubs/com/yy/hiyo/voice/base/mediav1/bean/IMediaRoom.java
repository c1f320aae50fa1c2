// Working replacement of the host API's media room base class: one room per channel id, holding the
// host's media interface and the media event listeners. A Java abstract class, so Kotlin callers
// read its getters as properties (cid, watcherManager, isPlayingVideo) while the room overrides
// them as functions.
package com.yy.hiyo.voice.base.mediav1.bean;

import android.view.ViewGroup;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback;
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener;
import com.yy.hiyo.voice.base.mediav1.protocal.IStreamManager;
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager;
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager;
import com.yy.hiyo.voice.base.mediav1.service.ILiveService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class IMediaRoom {

    private final String cid;

    private final IMediaInterface mediaInterface;

    /**
     * Told about media events of this room, such as the first local video frame sent.
     */
    protected final List<MediaEventListener> mMediaEvents = new CopyOnWriteArrayList<>();

    public IMediaRoom(String cid, IMediaInterface mediaInterface) {
        this.cid = cid;
        this.mediaInterface = mediaInterface;
    }

    public String getCid() {
        return cid;
    }

    /**
     * The host listens to this room's media events through these two.
     */
    public void addMediaEventListener(MediaEventListener listener) {
        mMediaEvents.add(listener);
    }

    public void removeMediaEventListener(MediaEventListener listener) {
        mMediaEvents.remove(listener);
    }

    protected IMediaInterface getMediaInterface() {
        return mediaInterface;
    }

    /**
     * The uid of the stream this room is watching now, or "" when it watches none.
     */
    public String getCurrentLiveAnchor() {
        IWatcherManager manager = getWatcherManager();
        StateContainer current = manager == null ? null : manager.getCurrentWatchingLive();
        StreamInfo stream = current == null ? null : current.getWatchingStream();
        return stream == null ? "" : stream.getUid();
    }

    public abstract void join(Object watchLiveCallback);

    public void leave() {
    }

    public abstract void setWatchLiveCallback(Object callback);

    public abstract void setOnWatchStateListener(OnWatchStateListener listener);

    public abstract ILiveService getLiveService();

    public abstract IStreamManager getStreamManager();

    public abstract IWatcherManager getWatcherManager();

    public abstract IVoiceManager getVoiceManager();

    public abstract void setSceneId(long scene);

    public abstract void startWatchVideo(long uid, String codeRate, ViewGroup container, OnNoMatchCodeRateCallback callback);

    public abstract void stopWatchLive(long uid);

    public abstract void changeCodeRate(String codeRate, OnNoMatchCodeRateCallback callback);

    public abstract void switchBroadcast();

    public abstract void stopCdnWatch();

    public abstract void bizChangeToVideoMode(boolean videoMode);

    public abstract void bizStopLinkMic();

    public abstract void audienceCheckWatchLinkValid(String sid, Long uid, String otherSid, Long otherUid,
                                                     ICommonCallback<Boolean> callback);

    public abstract void enableAudioPlaySpectrum(boolean enable);

    public abstract void listenerLineInfo();

    public abstract boolean isPlayingVideo();

    public abstract boolean isAudienceWatchSourceLive();

    public abstract Object getStreamInfo();

    /**
     * A media event listener of a room.
     */
    public interface MediaEventListener {
        void onFirstVideoFrameSent();
    }
}
