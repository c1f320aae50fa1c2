/*
 * Round mic-seat view. bind inflates the layout, asks for the user's profile to load an avatar
 * thumbnail and sets a click listener for the uid. setMicStatus shows a forbidden or closed mic
 * icon and records that the mic is muted; setSpeaking reads that flag so a muted seat shows no
 * speaking ring. bind must run before any other call, since rootView returns the lateinit mView.
 * Highlight, dim and restore do nothing here.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.content.Context
import android.view.View
import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.callback.OnProfileListCallback
import com.yy.base.imageloader.ImageLoader
import com.yy.base.imageloader.view.RecycleImageView
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.YYImageUtils
import com.yy.hiyo.channel.base.SeatStatusUtils
import com.yy.voice.R
import okhttp3.Call

/**
 * 圆形麦位视图
 */
class RoundMicView : BaseMicView() {

    companion object {
        const val TAG = "RoundMicView"
    }
    /**
     * Written by setMicStatus and read by setSpeaking; it starts false, so a seat with no status
     * yet can show as speaking.
     */
    private var isMicMuted = false
    lateinit var mView : View

    override val rootView : View
        get() = mView

    override fun setHighlighted(highlight: Boolean) {
    }

    override fun setMicStatus(status: Int) {
        mView?.also {
            // Forbidden is checked before closed, so a status matching both shows the forbidden
            // icon. Both muted branches reset the ring to the plain background, clearing any
            // speaking ring.
            if (SeatStatusUtils.isMicForbidden(status)) {
                isMicMuted = true
                it.findViewById<YYImageView>(R.id.ivMic).apply {
                    visibility = View.VISIBLE
                }
                ImageLoader.loadImage(it.findViewById<RecycleImageView>(R.id.ivMic), R.drawable.icon_seat_mute_mic)
                it.findViewById<RecycleImageView>(R.id.ivRingBg).apply {
                    background = ResourceUtils.getDrawable(R.drawable.bg_round_mic)
                }
            } else if (SeatStatusUtils.isMicClose(status)) {
                isMicMuted = true
                it.findViewById<YYImageView>(R.id.ivMic).apply {
                    visibility = View.VISIBLE
                }
                ImageLoader.loadImage(it.findViewById<RecycleImageView>(R.id.ivMic), R.drawable.icon_seat_close_mic)
                it.findViewById<RecycleImageView>(R.id.ivRingBg).apply {
                    background = ResourceUtils.getDrawable(R.drawable.bg_round_mic)
                }
            } else {
                // Any other status hides the icon but leaves the ring alone until the next
                // setSpeaking call.
                isMicMuted = false
                it.findViewById<RecycleImageView>(R.id.ivMic).apply {
                    visibility = View.GONE
                }
            }
        }
    }
    override fun setSpeaking(isSpeaking: Boolean) {
        mView?.also {
            // Example: isSpeaking true with the mic closed gives false, so the plain ring is
            // shown.
            val speaking = isSpeaking && !isMicMuted
            it.findViewById<RecycleImageView>(R.id.ivRingBg).apply {
                background =  if (speaking) {
                    ResourceUtils.getDrawable(R.drawable.bg_round_mic_specking)
                } else {
                    ResourceUtils.getDrawable(R.drawable.bg_round_mic)
                }
            }
        }
    }

    override fun bind(uid: Long, ctx : Context, handler: MicHandler?) {
        super.bind(uid, ctx, handler)
        mView = View.inflate(context, R.layout.layout_round_mic_view, null)
        val userInfoService = ServiceManagerProxy.getService(IUserInfoService::class.java)
        userInfoService.getUserInfo(uid, object : OnProfileListCallback() {
            override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                MLog.error(TAG, "onError id:$id")
            }

            override fun onUISuccess(userInfo: MutableList<UserInfoBean>?) {
                MLog.info(TAG, "onUISuccess")
                userInfo?.takeIf { it.isNotEmpty() }?.also {
                    MLog.info(TAG,"userInfo ${it[0].avatar}")
                    // Appends the thumbnail postfix for 75 to the avatar URL; mView is read when
                    // the reply arrives, so after a second bind the image goes to the newer view.
                    ImageLoader.loadImage(mView?.findViewById<RecycleImageView>(R.id.iv_avatar), it[0].avatar + YYImageUtils.getThumbnailPostfix(75))
                }
            }
            override fun onResponseError(id: Int, message: String?, response: String?) {
                MLog.error(TAG, "onResponseError message:$message id:$id")
            }
        })
        // The listener is set on the whole root view, so a tap anywhere on the seat reaches it.
        mView.setOnClickListener(MicClickListener(handler, uid))
    }

    override fun dim() {
    }

    override fun restore() {
    }
}
