// Working replacement of the host API's player view made by the live video service's createPlayerView().
package com.yy.hiyo.voice.base.channelvoice

interface IThunderPlayerView
