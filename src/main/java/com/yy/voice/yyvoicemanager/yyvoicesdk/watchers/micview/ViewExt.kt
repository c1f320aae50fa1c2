package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.view.View
import android.view.ViewGroup

/**
 * Detaches the view from its parent, if it has one, so it can be added again.
 */
fun removeSelfFromParent(view: View?) {
    (view?.parent as? ViewGroup)?.removeView(view)
}
