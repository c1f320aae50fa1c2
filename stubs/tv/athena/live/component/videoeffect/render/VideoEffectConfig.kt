// Plain stand-in for the live SDK's video-effect configuration bean.
package tv.athena.live.component.videoeffect.render

class VideoEffectConfig
