// Plain stand-in for the live SDK's mixed-video layout bean: keeps what it is told (uid and layout
// rectangle); the caller builds these to fire the mix-info events of AbsMediaPlayerEventHandler.
package tv.athena.live.player.bean;

public class ATHMixLayoutVideoInfo {
    private final String uid;
    private final int layoutX;
    private final int layoutY;
    private final int layoutW;
    private final int layoutH;

    public ATHMixLayoutVideoInfo(String uid, int layoutX, int layoutY, int layoutW, int layoutH) {
        this.uid = uid;
        this.layoutX = layoutX;
        this.layoutY = layoutY;
        this.layoutW = layoutW;
        this.layoutH = layoutH;
    }

    public String getUid() {
        return uid;
    }

    public int getLayoutX() {
        return layoutX;
    }

    public int getLayoutY() {
        return layoutY;
    }

    public int getLayoutW() {
        return layoutW;
    }

    public int getLayoutH() {
        return layoutH;
    }

    @Override
    public String toString() {
        return "ATHMixLayoutVideoInfo{uid=" + uid + ", x=" + layoutX + ", y=" + layoutY + ", w=" + layoutW
                + ", h=" + layoutH + "}";
    }
}
