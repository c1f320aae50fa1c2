// Working replacement of the host API's code-rate callback: told when a requested code rate has no
// matching stream or is being applied, and given a short text describing a code-rate change.
// onCodeRateChanged has an empty default body.
package com.yy.hiyo.voice.base.bean.event

interface OnNoMatchCodeRateCallback {
    fun onNoCodeRate()

    fun onCodeRateChanged() {}

    fun codeRadeChangeInfo(info: String)
}
