// Working replacement of the host API's lag callback, registered with the voice service.
package com.yy.hiyo.voice.base.channelvoice

interface OnLagCallback
