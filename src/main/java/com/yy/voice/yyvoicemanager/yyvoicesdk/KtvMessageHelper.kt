/*
 * Decodes KTV lyrics from incoming media extra info and passes them to a weakly held voice
 * callback in two steps. First the lyric bytes go out at once as a user app message, tagged with
 * the sender uid from the payload. Then, after a 100 ms delay on the task executor, a one-entry
 * map from that uid to its play timestamp follows. Neither step does anything if the callback
 * reference is null or already cleared.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hago.media.MEBizCode
import com.yy.hago.media.MEKtvLyrics
import com.yy.hago.media.MediaEntity
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.OnRecvMediaExtraInfoListener
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Forwards KTV lyrics carried in media extra info to the voice callback,
 * followed by a delayed audio play timestamp for the sending user.
 */
class KtvMessageHelper(voiceCallBack: WeakReference<VoiceCallBack>?) : OnRecvMediaExtraInfoListener {
    private var callbackRef: WeakReference<VoiceCallBack>? = voiceCallBack

    override fun onRecvMediaExtraInfo(uid: String?, info: MediaEntity?) {
        val bizCode = info?.bizCode
        val type = MEBizCode.KKtvLyrics.value
        // A null info makes bizCode null, so the comparison fails and nothing happens, as with any
        // other biz code.
        if (bizCode == type) {
            val decode = MEKtvLyrics.ADAPTER.decode(info.info)
            // The user id comes from the decoded payload, not from the uid parameter.
            sendUserAppMsg(decode.lyrics.toByteArray(), decode.uid.toString())
            YYTaskExecutor.execute(object : Runnable {
                override fun run() {
                    val hashMap = HashMap<Long, Int>()
                    hashMap[decode.uid] = decode.pts.toInt()
                    dispatchAudioPlayTimestamp(hashMap)
                    MLog.info("KtvMessageHelper", "onRecvMediaExtraInfo uid:${decode.uid}, pts:${decode.pts}")
                }
            }, 100L)
        }
    }

    private fun sendUserAppMsg(data: ByteArray, userId: String) {
        callbackRef?.get()?.apply {
            onReceiveUserAppMsgData(data, userId)
        }
    }

    private fun dispatchAudioPlayTimestamp(timestamps: HashMap<Long, Int>) {
        callbackRef?.get()?.apply {
            onAudioPlayTimestamp(timestamps)
        }
    }
}
