/*
 * Frame layout that owns one LightEffectView and passes itself as the container when showing a
 * light effect, so the effect is drawn inside this layout. Closing goes to the same view.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.content.Context
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout

/**
 * 麦位光效视图容器
 */
class LightEffectContainer(context : Context): YYFrameLayout(context) {

    companion object {
        const val TAG = "LightEffectContainer"
    }

    private var lightEffectView = LightEffectView(context)

    fun showLightEffect(data: MultiVideoLightItemData) {
        MLog.info(TAG, "showLightEffectView")
        lightEffectView.show(data = data, container = this)
    }

    fun closeLightEffect() {
        MLog.info(TAG, "closeLightEffectView")
        lightEffectView.close()
    }
}
