// Plain stand-in for the live SDK's player statistics bean: keeps what it is told in fields a test
// can read.
package tv.athena.live.player.bean

class PlayerStatisticsInfo(
    val sceneId: Int,
    val uid: String?,
    val channelId: String?,
    val appVer: String?,
    val deviceId: String?,
    val phoneType: String?,
    val extra: String?,
    val from: String?
)
