/*
 * Keeps the media rooms for the app, one per channel id, and starts a delayed media pre-init
 * whenever an account is logged in. It also batches requests for room middle-info strings into a
 * cache and plays external CDN video previews. Each room is built with one shared
 * MediaInterfaceImpl that points back to this service. A preview needs setExtVideoCallback to
 * create the shared VideoWatchListener. loadExtVideo then stores its info, creates or reuses the
 * room for the cid and registers the listener there. stopLoadExtVideo stops the stream, and
 * calling setExtVideoCallback(null) unregisters the listener from every room.
 */
package com.yy.voice.mediav1impl

import android.content.Context
import com.yy.appbase.account.AccountUtil
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.tmp.PageResponse
import com.yy.base.utils.StringUtils
import com.yy.framework.core.Environment
import com.yy.framework.core.INotify
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.proto.callback.SimpleProtoCallback
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomType
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.VideoLoadInfo
import com.yy.hiyo.voice.base.mediav1.callback.IWatchVideoCallback
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoSizeChangeListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.WatchFail
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService.ICodeRateFetcher
import com.yy.voice.mediav1impl.room.VoiceRoom
import com.yy.voice.yyvoicemanager.post
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosReq
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosRes
import tv.athena.live.component.business.utils.ATHVideoUtils
import java.util.concurrent.ConcurrentHashMap

class MediaRoomServiceImpl(val env: Environment) : IMediaRoomService {
    private val tag = "MediaRoomService"

    /**
     * 直播间，key为cid
     */
    private val rooms = ConcurrentHashMap<String, IMediaRoom>()

    /**
     * Set by initMedia. While it is null, getPreloadCodeRate returns an empty string.
     */
    private var codeRateFetcher: ICodeRateFetcher? = null
    /**
     * Cache of middle-info strings keyed by cid, filled by sendMiddleInfoRequest responses. A cid
     * whose returned value is empty is removed from it.
     */
    private val middleInfos = ConcurrentHashMap<String, String>()

    /**
     * A login account change runs the pre-init again, so a user who logs in after start-up still
     * gets it.
     */
    private val loginListener = object : INotify {
        override fun notify(notification: Notification) {
            if (notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED) {
                preInitMedia()
            }
        }
    }

    private val mediaInterface: MediaInterfaceImpl

    /**
     * preInitMedia only posts a task, so the pre-init runs later on the main thread, not inside
     * this constructor.
     */
    init {
        NotificationCenter.getGlobalInstance()
            .register(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, loginListener)
        preInitMedia()

        mediaInterface = MediaInterfaceImpl(this)
    }

    /**
     * Picks the delay: 0 ms normally, 5000 ms when the low-phone option is on, and 10000 ms when
     * the phone is also super low. After that delay it checks the uid on the main thread.
     */
    private fun preInitMedia() {
        var delay = 0L

        if (PageResponse.isHitLowPhoneBusinessOpEnable(1)) {
            // 有可能用户手机性能不好，延迟初始化
            delay = 5000L
            if (RuntimeContext.isPhoneSuperLow()) {
                delay = 10000L
            }
        }

        YYTaskExecutor.postToMainThread(object : Runnable {
            override fun run() {
                val uid = AccountUtil.getUid()
                MLog.info(tag, "preInitMedia uid:$uid")
                // With no logged-in account (uid 0 or less) nothing runs, and the next
                // N_LOGIN_ACCOUNT_CHANGED notification tries again.
                if (uid > 0) {
                    post(PreInitTasks.runnable)
                }
            }
        }, delay)
    }

    /**
     * An existing room for cid is returned as it is, even if roomType differs. Only
     * MediaRoomType.VoiceRoom builds and stores a new VoiceRoom.
     */
    override fun createMediaRoom(cid: String, roomType: MediaRoomType, context: Context) : IMediaRoom {
        MLog.info(tag, "createMediaRoom cid:$cid, type:$roomType")

        var room = rooms[cid]
        if (room != null) {
            MLog.error(tag, "createMediaRoom cid:$cid, type:$roomType has already exist!!$room")
            return room
        }

        if (roomType == MediaRoomType.VoiceRoom) {
            room = VoiceRoom(cid, mediaInterface)
            rooms[cid] = room
        }

        return room!!
    }

    override fun getRoom(cid: String) : IMediaRoom? {
        return rooms[cid]
    }

    /**
     * The room is removed from the map before leave() is called, so getRoom no longer finds it. An
     * unknown cid does nothing.
     */
    override fun destroyRoom(cid: String) {
        val room = rooms.remove(cid)
        room?.leave()
    }

    fun initMedia(codeRate: ICodeRateFetcher) {
        codeRateFetcher = codeRate
    }

    /**
     * ConcurrentHashMap iterators are weakly consistent, so removing entries through destroyRoom
     * during this loop does not throw ConcurrentModificationException.
     */
    fun destroyRoomExcept(ids: MutableList<String>) {
        for (entry in rooms) {
            if (!ids.contains(entry.key)) {
                destroyRoom(entry.key)
            }
        }
    }

    override fun getPreloadCodeRate(): String {
        val rate = codeRateFetcher?.getCodeRate()
        return rate?:""
    }

    /**
     * Sends one request per 50 cids. For example, 120 cids send 50, then recurse on 70, which
     * sends 50 and then 20, for three requests in all. An empty list sends none.
     */
    fun preloadRoomMiddleInfos(cids:List<String>) {
        MLog.info(tag, "preloadRoomMiddleInfos size:${cids.size}")
        if (cids.isEmpty())
            return

        // 单次最多请求50个
        val size = 50

        if (cids.size > size) {
            // 超过50个时先请求前50个，剩余部分递归处理
            val list = cids.subList(0, size)
            // subList returns views of cids, so the caller's list must not change structurally
            // while this runs.
            val remaining = cids.subList(size, cids.size)

            sendMiddleInfoRequest(list)
            preloadRoomMiddleInfos(remaining)
        } else {
            sendMiddleInfoRequest(cids)
        }
    }

    /**
     * Responses arrive asynchronously and only merge into middleInfos. A non-success code leaves
     * the cache unchanged, and cids missing from the response keep their old value.
     */
    private fun sendMiddleInfoRequest(list: List<String>) {
        GetLiveRoomMiddleInfosReq.Builder()
            .cids(list)
            .build()
            .let { req ->
                ProtoManager.getInstance().sendRpc(
                    req,
                    object : SimpleProtoCallback<GetLiveRoomMiddleInfosRes>(
                        "GetLiveRoomMiddleInfosReq"
                    ) {
                        override fun onResponse(
                            res: GetLiveRoomMiddleInfosRes,
                            code: Long,
                            msg: String?
                        ) {
                            super.onResponse(res, code, msg)

                            if (ProtoManager.isSuccessCode(code)) {
                                res.infos.let {
                                    if (!it.isEmpty()) {
                                        for (entry in it) {
                                            if (StringUtils.isEmpty(entry.value)) {
                                                middleInfos.remove(entry.key)
                                            } else {
                                                middleInfos[entry.key] = entry.value
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                )
            }
    }

    /**
     * Returns null until a successful response has included a non-empty value for cid.
     */
    fun getRoomMiddleInfo(cid: String) : String? {
        return middleInfos[cid]
    }

    /**
     * Stops CDN watching in every room except the one whose cid matches.
     */
    fun stopPlayAllCdnPlayerExcept(cid: String) {
        for (room in rooms.values) {
            if (room.cid != cid) {
                room.stopCdnWatch()
            }
        }
    }

    /**
     * 是否有房间正在播放视频
     */
    fun isAnyRoomLivePlaying() : Boolean {
        // Returns on the first room that reports isPlayingVideo.
        for (room in rooms.values) {
            if (room.isPlayingVideo) {
                return  true
            }
        }
        return  false
    }

    /**
     * One listener shared by all external previews. setExtVideoCallback creates it, and
     * loadExtVideo sets its info.
     */
    private var extVideoListener: VideoWatchListener? = null

    /**
     * When callback is null, the callback is cleared. The listener is unregistered from every room
     * and dropped only if info was set; otherwise it is kept with no callback. A non-null callback
     * reuses the listener or creates one.
     */
    fun setExtVideoCallback(callback: IWatchVideoCallback?) {
        if (callback == null) {
            extVideoListener?.let {
                it.callback = null

                if (it.info != null) {
                    // Every room is cleared, as earlier loads may have registered it in other rooms.
                    rooms.values.forEach { room ->
                        room.watcherManager?.let {
                            it.unregisterOnVideoSizeChangeListener(extVideoListener)
                            it.unregisterOnVideoPlayListener(extVideoListener)
                            it.unRegisterOnWatchVideoFailCallback(extVideoListener)
                        }
                    }
                    extVideoListener = null
                }
            }
        } else {
            if (extVideoListener == null) {
                extVideoListener = VideoWatchListener()
            }
            extVideoListener?.let {
                it.callback = callback
            }
        }
    }

    /**
     * Errors go to the listener's callback, if one is set: -1 when middleWareInfo is empty, and -2
     * when parsing finds no lines or no CDN line is selected.
     */
    fun loadExtVideo(info: VideoLoadInfo, container: YYFrameLayout) {
        MLog.info(tag, "loadExtVideo info: $info, container:$container")
        extVideoListener?.let {
            it.info = info
        }

        if (StringUtils.isNotEmpty(info.middleWareInfo)) {
            val list = ATHVideoUtils.parseLineStreamInfo(info.middleWareInfo)
            if (list != null && !list.isEmpty()) {
                // The line is chosen from the parsed list using the preload code rate, which is an
                // empty string when no fetcher is set.
                val cdnInfo = CdnLineSelector.selectLine(getPreloadCodeRate(), list)
                if (cdnInfo != null) {
                    // The uid string is the first join uid, or "0" when there are none. For
                    // example, joinUids [12345] gives "12345".
                    val sInfo = CdnStreamInfo(StreamType.STREAM_TYPE_CDN_AV,
                        if (cdnInfo.joinUids.isEmpty()) "0" else cdnInfo.joinUids[0].toString(),
                        cdnInfo, "sd")
                    // Reuses the cid's room if one exists, so repeated loads for the same cid
                    // register the listener on the same room.
                    val room = createMediaRoom(info.cid, MediaRoomType.VoiceRoom, container.context)
                    room.watcherManager?.let {
                        it.registerOnVideoPlayListener(extVideoListener)
                        it.registerOnVideoSizeChangeListener(extVideoListener, true)
                        it.registerOnWatchVideoFailCallback(extVideoListener)
                        it.watchLive(sInfo, container, From.EXT_PREVIEW)
                    }
                } else {
                    val err = "get cdn from list error"
                    MLog.error(tag, err)
                    extVideoListener?.callback?.onPlayError(info, -2, err)
                }
            } else {
                val err = "midwareinfo parse without cdn info"
                MLog.error(tag, err)
                extVideoListener?.callback?.onPlayError(info, -2, err)
            }
        } else {
            val err = "input midwareinfo error"
            MLog.error(tag, err)
            extVideoListener?.callback?.onPlayError(info, -1, err)
        }
    }

    /**
     * Stops CDN watching in the cid's room. The room and the listener registrations stay in place.
     */
    fun stopLoadExtVideo(info: VideoLoadInfo) {
        MLog.info(tag, "stopLoadExtVideo info:$info")
        val room = getRoom(info.cid)
        room?.let {
            room.watcherManager?.stopWatchCdn()
        }
    }

    /**
     * Adapts the three watcher callbacks to IWatchVideoCallback and forwards an event only when
     * info is set, so events before loadExtVideo are dropped.
     */
    class VideoWatchListener(var callback: IWatchVideoCallback? = null,
                             var info: VideoLoadInfo? = null ) : OnVideoPlayListener, OnVideoSizeChangeListener, OnWatchVideoFailCallback {
        override fun onVideoPlay(stream: StreamInfo) {
            info?.let {
                callback?.onVideoPlay(it)
            }
        }

        override fun onVideoSizeChangeListener(uid: String, width: Int, height: Int, rotate: Int) {
            info?.let {
                callback?.onSizeChange(it, width, height)
            }
        }

        override fun onWatchFailCallback(
            state: StateContainer,
            type: WatchFail,
            msg: String?
        ) {
            info?.let {
                // The error code is the WatchFail ordinal, which is 0 or more, unlike the -1 and
                // -2 that loadExtVideo reports itself.
                callback?.onPlayError(it, type.ordinal, msg)
            }
        }

    }
}
