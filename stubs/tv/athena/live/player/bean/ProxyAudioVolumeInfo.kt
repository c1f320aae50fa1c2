// Plain stand-in for the live SDK's per-speaker volume bean, handed to the volume indication
// events.
package tv.athena.live.player.bean

class ProxyAudioVolumeInfo
