// Plain stand-in for the live SDK's audio file player interface, as the broadcast component hands
// it out.
package tv.athena.live.api.broadcast

interface IAudioFilePlayer
