// Working replacement of the host API's live quality listener, registered with the live video
// service.
package com.yy.hiyo.voice.base.roomvoice

interface OnLiveQualityListener
