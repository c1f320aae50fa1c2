// Working replacement of the host API's remote video status callback, registered with the live video service.
package com.yy.hiyo.voice.base.channelvoice

interface IRemoteVideoStatsCallback
