/*
 * Decides whether the custom camera preview path is used: debuggable builds can force it off or on
 * with a settings flag, values 1 and 2. Otherwise a CPU match config turns it off and an A/B test
 * group B turns it on.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.appbase.abtest.newab.NAB
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.appbase.unifyconfig.config.ChannelNoCustomCameraCpuConfig
import com.yy.base.env.RuntimeContext
import com.yy.base.featurelog.FeatureLog
import com.yy.base.utils.SettingFlags

class CameraConfig {
    companion object {

        fun isCustomCameraPreview(): Boolean {
            var previewType = SettingFlags.getIntValue("LIVE_CAMERA_PREVIEW_SELECT", 0)
            // Release builds ignore the flag, so a stored value of 2 still falls through to the
            // config and A/B checks.
            if (!RuntimeContext.sIsDebuggable) {
                previewType = 0
            }
            FeatureLog.i("ConfigUtils", "previewType:$previewType")
            return if (previewType == 1) {
                false
            } else if (previewType == 2) {
                true
            } else {
                // The CPU config is checked before the A/B test, so a matching CPU disables the
                // custom preview even in group B.
                if (ChannelNoCustomCameraCpuConfig.getIsMatchCpu()) {
                    return false
                }
                NewABDefine.CUSTOM_VIDEO_CAMERA_USE.test == NAB.B
            }
        }
    }
}
