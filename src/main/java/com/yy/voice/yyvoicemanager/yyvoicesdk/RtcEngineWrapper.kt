package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.channelvoice.IRtcEnginer
import com.yy.hiyo.voice.base.channelvoice.IVoiceEngine

/**
 * The engine handle given out by getRtcEngineEx(): the voice engine, null before it exists.
 */
class RtcEngineWrapper(val engine: IVoiceEngine?) : IRtcEnginer
