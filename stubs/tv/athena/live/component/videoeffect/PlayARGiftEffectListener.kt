// Plain stand-in for the live SDK's AR-gift effect listener: told when an AR-gift effect has
// played to its end.
package tv.athena.live.component.videoeffect

interface PlayARGiftEffectListener {
    fun onComplete(effectPath: String?)
}
