// Plain stand-in for the host app's channel centre service (looked up through ServiceManagerProxy).
// The interface holds the one member the module calls; ChannelCenterService (same package) is the
// stand-in the host registers.
package com.yy.hiyo.channel.base

interface IChannelCenterService {
    fun isLunMicChannel(cid: String): Boolean
}
