// Plain stand-in for the live SDK's stutter-report info bean: keeps what it is told in fields a
// test can read.
package tv.athena.live.api.broadcast.bean

class AthCatonPromptInfo(
    val uid: String?,
    val cid: String?,
    val appVer: String?,
    val deviceId: String?,
    val isAnchor: Boolean,
    val phoneType: String?,
    val extra: String?
)
