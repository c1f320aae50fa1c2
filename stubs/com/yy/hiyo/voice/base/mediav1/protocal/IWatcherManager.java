// Working replacement of the host API's watcher manager of a room: watches streams into views and
// tells the registered play, size and watch-fail listeners. A Java interface, so Kotlin callers
// read getCurrentWatchingLive() as the property currentWatchingLive.
package com.yy.hiyo.voice.base.mediav1.protocal;

import android.view.ViewGroup;

import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.From;
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;

public interface IWatcherManager extends IBaseMediaService {

    void watchLive(StreamInfo streamInfo, ViewGroup container, From from);

    void preWatchCdnLive(CdnStreamInfo streamInfo);

    void preLoadStream(StreamInfo find);

    void stopWatchLive(String uid);

    void stopWatchCdn();

    void changeToCodeRate(StreamInfo find);

    StateContainer getCurrentWatchingLive();

    ViewGroup getPreVideoView();

    boolean isPlayingPreVideo();

    boolean isCdnPlaying(String uid);

    boolean hasCdnPlay();

    boolean waitStartWatch();

    void enableAudioPlaySpectrum(boolean enable);

    void registerOnVideoSizeChangeListener(OnVideoSizeChangeListener l, boolean notifyWhenAdd);

    void unregisterOnVideoSizeChangeListener(OnVideoSizeChangeListener l);

    void registerOnVideoPlayListener(OnVideoPlayListener l);

    void unregisterOnVideoPlayListener(OnVideoPlayListener l);

    void registerOnWatchVideoFailCallback(OnWatchVideoFailCallback callback);

    void unRegisterOnWatchVideoFailCallback(OnWatchVideoFailCallback callback);
}
