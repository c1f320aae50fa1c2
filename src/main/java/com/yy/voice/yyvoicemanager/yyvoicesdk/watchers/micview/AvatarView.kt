/*
 * Inflates an avatar layout for one uid and fills its image once the user-info service answers.
 * rootView returns the inflated view, so loadAvatar must run before rootView is read, or the
 * lateinit access throws. Failures are only logged and leave the image unset.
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
import com.yy.voice.R
import okhttp3.Call

/**
 * 头像麦位视图
 */
class AvatarView : IAvatarView {

    companion object {
        const val TAG = "AvatarView"
    }

    lateinit var mView : View
    override val rootView : View
        get() = mView

    override fun loadAvatar(uid: Long,ctx: Context) {
        mView = View.inflate(ctx, R.layout.layout_multi_video_avator_view, null)
        val userInfoService = ServiceManagerProxy.getService(IUserInfoService::class.java)
        userInfoService.getUserInfo(uid, object : OnProfileListCallback() {
            override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                MLog.error(TAG, "onError id:$id")
            }

            override fun onUISuccess(userInfo: MutableList<UserInfoBean>?) {
                MLog.info(TAG, "onUISuccess")
                // Only the first profile is used; a null or empty list leaves the avatar unloaded.
                // mView is read when the reply arrives, so a second loadAvatar before then sends
                // the image to the newer view.
                userInfo?.takeIf { it.isNotEmpty() }?.also {
                    MLog.info(TAG,"userInfo nick ${it[0].avatar}")
                    ImageLoader.loadImage(mView?.findViewById<RecycleImageView>(R.id.ivAvatar), it[0].avatar)
                }
            }
            override fun onResponseError(id: Int, message: String?, response: String?) {
                MLog.error(TAG, "onResponseError message:$message id:$id")
            }
        })
    }
}
