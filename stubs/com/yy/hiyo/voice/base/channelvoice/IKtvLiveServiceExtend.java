// Working replacement of the host API's combined voice and live video service: everything of
// IVoiceService and IKtvVideoService, plus joining a multi-person live room, the typed non-multi
// join, the per-room audio cache and the room mode.
package com.yy.hiyo.voice.base.channelvoice;

import com.yy.hiyo.voice.base.bean.event.VoiceCallBack;

import java.util.HashMap;

public interface IKtvLiveServiceExtend extends IVoiceService, IKtvVideoService {

    void joinNonMultiRoom(String channel, long mineUid, VoiceType ktvLiveType, VoiceCallBack voiceCallBack);

    void joinLiveRoom(long myUid, String channel, VoiceCallBack voiceCallBack, byte[] token,
                      boolean multiVideoChannel, long sceneId, boolean interceptVideo);

    boolean isInMultiRoom();

    void setSecneParam(String channelId, long sceneId, int roomMode);

    void cacheAudioData(String roomId, Long uid, byte[] audioData, long duration);

    void clearAudioCache(String roomId);

    byte[] getCachedUserAudio(String roomId, long uid, long expiredTime);

    HashMap<Long, byte[]> getRoomCachedAudio(String roomId, long expiredTime);

    /**
     * The kind of voice a non-multi room is joined with.
     */
    enum VoiceType {
    }
}
