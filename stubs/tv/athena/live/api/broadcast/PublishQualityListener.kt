// Plain stand-in for the live SDK's publish quality observer, the type
// IBroadcastComponentApi.observeLivePublishQuality takes (the module passes null).
package tv.athena.live.api.broadcast

interface PublishQualityListener
