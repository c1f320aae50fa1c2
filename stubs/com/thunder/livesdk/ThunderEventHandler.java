// Plain stand-in for the media engine's event handler types. Only the remote video statistics bean
// is used; its public fields are what the caller of
// AbscThunderEventListener.onRemoteVideoStatsOfUid fills in.
package com.thunder.livesdk;

public abstract class ThunderEventHandler {

    public static class RemoteVideoStats {
        public int totalFrozenTime;
        public int frozenRate;
    }
}
