// Working replacement of the host API's multi-person video watcher interface: the container, the
// users on the video seats, mic status and speaking, layout listeners, mini mode, light effects and
// user info on the seats. onDestroy has an empty default body.
package com.yy.hiyo.voice.base.channelvoice

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean

interface IMultiVideoWatcher {
    fun initMultipleVideoContainer(
        viewGroup: FrameLayout,
        bgBitmap: Bitmap?,
        eventHandler: IMultiVideoEventHandler?,
        micContainer: ViewGroup?,
        config: MultiVideoConfig
    )

    fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>)

    fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>)

    fun updateUserSpeaking(newVolumeData: HashMap<Long, Int>)

    fun registerMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener, notify: Boolean)

    fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener)

    fun getMultiLiveWatchView(): YYFrameLayout?

    fun getMultiVideoMicView(): YYFrameLayout?

    fun updateMultiVideoMini(container: FrameLayout, mini: Boolean)

    fun showLightEffectView(data: MultiVideoLightItemData)

    fun closeLightEffectView()

    fun showUserInfoOnMic()

    fun hideUserInfoOnMic()

    fun stopMultiVideo()

    fun onDestroy() {}
}
