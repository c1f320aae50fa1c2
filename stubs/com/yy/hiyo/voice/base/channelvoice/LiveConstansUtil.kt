// Working replacement of the host API's live constants helper: the multi-person video preferences
// are the application's SharedPreferences named "multi_video".
package com.yy.hiyo.voice.base.channelvoice

import android.content.Context
import android.content.SharedPreferences
import com.yy.base.env.RuntimeContext

object LiveConstansUtil {
    @JvmStatic
    fun getMultiVideoSp(): SharedPreferences {
        return RuntimeContext.sApplicationContext.getSharedPreferences("multi_video", Context.MODE_PRIVATE)
    }
}
