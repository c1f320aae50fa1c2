// Working replacement of the host API's preview view made by the live video service's createPreviewView().
package com.yy.hiyo.voice.base.channelvoice

interface IThunderPreviewView
