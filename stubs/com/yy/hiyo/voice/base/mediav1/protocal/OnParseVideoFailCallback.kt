// Working replacement of the host API's parse-fail callback: told why a middleware info gave no
// playable line.
package com.yy.hiyo.voice.base.mediav1.protocal

interface OnParseVideoFailCallback {
    fun onParseVideoFailCallback(reason: ParseFail, msg: String?)
}
