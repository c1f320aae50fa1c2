// Working replacement of the host API's voice engine handle returned by the live video service's getRtcEngine().
package com.yy.hiyo.voice.base.channelvoice

interface IVoiceEngine
