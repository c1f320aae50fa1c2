// Working replacement of the host API's game voice handler of a media room.
package com.yy.hiyo.voice.base.mediav1.bean

interface IGameVoiceRoomHandler
