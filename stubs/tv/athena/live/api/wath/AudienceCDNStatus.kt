// Plain stand-in for the live SDK's audience CDN status, fired through
// WatchComponent.fireAudienceCDNStatus.
package tv.athena.live.api.wath

enum class AudienceCDNStatus {
    END
}
