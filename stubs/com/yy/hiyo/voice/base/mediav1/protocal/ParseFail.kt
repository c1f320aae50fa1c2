// Working replacement of the host API's parse-fail reason.
package com.yy.hiyo.voice.base.mediav1.protocal

enum class ParseFail {
    ERR_INPUT_ERROR,
    ERR_NO_CDN
}
