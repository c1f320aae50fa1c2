// Working replacement of the host API's media room service: one media room per channel id, and the
// code rate used for preloading. A Java interface, so Kotlin callers read getPreloadCodeRate() as
// the property preloadCodeRate.
package com.yy.hiyo.voice.base.mediav1.service;

import android.content.Context;

import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom;
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomType;

public interface IMediaRoomService {

    IMediaRoom createMediaRoom(String cid, MediaRoomType roomType, Context context);

    IMediaRoom getRoom(String cid);

    void destroyRoom(String cid);

    String getPreloadCodeRate();

    /**
     * Supplies the code rate used for preloading.
     */
    interface ICodeRateFetcher {
        String getCodeRate();
    }
}
