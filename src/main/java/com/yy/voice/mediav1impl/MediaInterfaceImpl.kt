/*
 * Bridges a media room back to the app: it supplies the environment's Context, attaches or
 * detaches views on the window manager's extension layer on the UI thread, and asks the channel
 * center service whether a channel id is a lun-mic channel.
 */
package com.yy.voice.mediav1impl

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.yy.appbase.extensions.onUi
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.hiyo.channel.base.IChannelCenterService
import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface

class MediaInterfaceImpl(private val service: MediaRoomServiceImpl) : IMediaInterface {

    override fun getContext(): Context {
        return service.env.context
    }

    override fun addOrRemoveViewToBackground(v: View, add: Boolean) {
        onUi {
            if (add) {
                // Before it is added to the extension layer, the view is given a 1x1 pixel
                // FrameLayout size.
                v.layoutParams = FrameLayout.LayoutParams(1, 1)
                service.env.windowManager.addExtLayerContent(v)
            } else {
                service.env.windowManager.removeExtLayerContent(v)
            }
        }
    }

    override fun isOfficialRoom(cid: String): Boolean {
        return ServiceManagerProxy.getService(IChannelCenterService::class.java)
            .isLunMicChannel(cid)
    }
}
