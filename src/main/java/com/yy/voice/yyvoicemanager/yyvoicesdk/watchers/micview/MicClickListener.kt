/*
 * Click listener for one seat that passes the seat's uid to the handler; with a null handler,
 * clicks do nothing.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.view.View

/**
 * 麦位点击，把被点击麦位的uid交给handler
 */
class MicClickListener(private val handler: MicHandler?, private val uid: Long) : View.OnClickListener {

    override fun onClick(v: View?) {
        handler?.onMicClick(uid)
    }
}
