// Plain stand-in for the host app's channel centre service.
// isLunMicChannel answers from the channel ids the caller puts in lunMicChannelIds.
package com.yy.hiyo.channel.base

import java.util.concurrent.CopyOnWriteArraySet

class ChannelCenterService : IChannelCenterService {
    val lunMicChannelIds: MutableSet<String> = CopyOnWriteArraySet()

    override fun isLunMicChannel(cid: String): Boolean = lunMicChannelIds.contains(cid)
}
