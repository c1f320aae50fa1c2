// Plain stand-in for the live SDK's line stream listener: the receiver block handed to
// setLineStreamInfoListener stores its handlers here; WatchComponent's fire* helpers call them.
package tv.athena.live.api.wath

import tv.athena.live.api.wath.bean.LineStreamInfo

class AudienceLineStreamInfoListener {
    var lineStreamInfoArrive: ((List<LineStreamInfo>) -> Unit)? = null
    var lineStreamLeave: ((List<LineStreamInfo>) -> Unit)? = null
    var recommendLineStream: ((List<LineStreamInfo>) -> Unit)? = null
    var audienceCDNStatus: ((AudienceCDNStatus) -> Unit)? = null

    fun onAudienceLineStreamInfoArrive(block: (List<LineStreamInfo>) -> Unit) {
        lineStreamInfoArrive = block
    }

    fun onAudienceLineStreamLeave(block: (List<LineStreamInfo>) -> Unit) {
        lineStreamLeave = block
    }

    fun onRecommendLineStream(block: (List<LineStreamInfo>) -> Unit) {
        recommendLineStream = block
    }

    fun onAudienceCDNStatus(block: (AudienceCDNStatus) -> Unit) {
        audienceCDNStatus = block
    }
}
