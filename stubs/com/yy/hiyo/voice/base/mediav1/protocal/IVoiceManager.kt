// Working replacement of the host API's voice manager of a media room.
package com.yy.hiyo.voice.base.mediav1.protocal

interface IVoiceManager
