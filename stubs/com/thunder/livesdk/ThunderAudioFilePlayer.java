// Plain stand-in for the media engine's audio file player (the mixing player the live SDK's
// broadcast component creates and destroys): keeps what it is told (file, play state, volume,
// publish flag, event callback) in fields a test can read, answers the play times a test set, and
// lets its caller fire the player's events (firePlayEnd, firePlayError). Java, so callers may read
// the play times as properties or call the getters.
package com.thunder.livesdk;

public class ThunderAudioFilePlayer {

    public interface PlayerEventCallback {
        void onPlayEnd();

        void onPlayError(int errorCode);
    }

    private String path;
    private String state;
    private int playVolume = -1;
    private boolean publish;
    private long currentPlayTimeMS;
    private long totalPlayTimeMS;
    private PlayerEventCallback playerEventCallback;

    public void open(String path) {
        this.path = path;
        state = "opened";
    }

    public void play() {
        state = "playing";
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "playing";
    }

    public void stop() {
        state = "stopped";
    }

    public void setPlayVolume(int volume) {
        playVolume = volume;
    }

    public void enablePublish(boolean enable) {
        publish = enable;
    }

    public long getCurrentPlayTimeMS() {
        return currentPlayTimeMS;
    }

    public void setCurrentPlayTimeMS(long ms) {
        currentPlayTimeMS = ms;
    }

    public long getTotalPlayTimeMS() {
        return totalPlayTimeMS;
    }

    public void setTotalPlayTimeMS(long ms) {
        totalPlayTimeMS = ms;
    }

    public void setPlayerEventCallback(PlayerEventCallback callback) {
        playerEventCallback = callback;
    }

    public PlayerEventCallback getPlayerEventCallback() {
        return playerEventCallback;
    }

    public String getPath() {
        return path;
    }

    /** Null until opened, then "opened", "playing", "paused" or "stopped". */
    public String getState() {
        return state;
    }

    /** -1 until set. */
    public int getPlayVolume() {
        return playVolume;
    }

    public boolean isPublish() {
        return publish;
    }

    public void firePlayEnd() {
        if (playerEventCallback != null) {
            playerEventCallback.onPlayEnd();
        }
    }

    public void firePlayError(int errorCode) {
        if (playerEventCallback != null) {
            playerEventCallback.onPlayError(errorCode);
        }
    }
}
