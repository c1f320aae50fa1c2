// Working replacement of the host API's local video status callback, registered with the live video service.
package com.yy.hiyo.voice.base.channelvoice

interface ILocalVideoStatsCallback
