// Plain stand-in for the live SDK's line media protocol: THUNDER_BOLOT marks the source (Thunder)
// line, CDN a CDN line.
package tv.athena.live.api.wath

enum class MediaProtocol {
    CDN,
    THUNDER_BOLOT
}
