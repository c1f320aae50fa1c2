// Plain stand-in for the live SDK's mixed-video frame content bean: keeps what it is told (uid,
// frame content type and its layout); the caller builds these to fire onATHRecMixFrameContentType.
// Java, because callers read the uid as a property and call the other getters by name.
package tv.athena.live.player.bean;

public class ATHLiveMixVideoInfo {
    private final String uid;
    private final int frameContentType;
    private final ATHMixLayoutVideoInfo info;

    public ATHLiveMixVideoInfo(String uid, int frameContentType, ATHMixLayoutVideoInfo info) {
        this.uid = uid;
        this.frameContentType = frameContentType;
        this.info = info;
    }

    public String getUid() {
        return uid;
    }

    public int getFrameContentTYpe() {
        return frameContentType;
    }

    public ATHMixLayoutVideoInfo getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "ATHLiveMixVideoInfo{uid=" + uid + ", type=" + frameContentType + ", info=" + info + "}";
    }
}
