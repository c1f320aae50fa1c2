// Working replacement of the host API's engine handle returned by the live video service's getRtcEngineEx().
package com.yy.hiyo.voice.base.channelvoice

interface IRtcEnginer
