// Working replacement of the host API's code-rate annotation: marks a String that names a watch
// code rate such as "sd" or "hd".
package com.yy.hiyo.voice.base.bean

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class WatchCodeRateDefine
