// Working replacement of the host API's local video status bean.
package com.yy.hiyo.voice.base.bean

class LocalVideoStatus
