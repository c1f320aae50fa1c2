package com.yy.voice.yyvoicemanager

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/**
 * One user's cached audio clip and the time it was cached.
 */
class AudioCache private constructor(val data: ByteArray, private val cachedAt: Long) {

    /**
     * Per-room cache of each user's latest audio clip. A clip older than the expired time (ms) the
     * reader passes is not returned.
     */
    enum class AudioCacheService {
        INSTANCE;

        private val rooms = ConcurrentHashMap<String, ConcurrentHashMap<Long, AudioCache>>()

        /**
         * A null room, uid or clip caches nothing; a new clip of the same user replaces the old one.
         * Expiry counts from the time of caching, so the clip's duration is not kept.
         */
        fun cacheAudioData(roomId: String?, uid: Long?, data: ByteArray?, duration: Long) {
            if (roomId == null || uid == null || data == null) {
                return
            }
            // For a concurrent map, getOrPut keeps a single room map even when two first clips of
            // a room race.
            rooms.getOrPut(roomId) { ConcurrentHashMap() }[uid] =
                AudioCache(data, SystemClock.elapsedRealtime())
        }

        fun clearRoomCache(roomId: String?) {
            // The whole room is dropped, so none of its clips can be read any more.
            roomId?.let { rooms.remove(it) }
        }

        fun getCachedUserAudio(roomId: String?, uid: Long, expiredTime: Long): ByteArray? {
            // A null room gives null. An expired clip stays in the cache but is not returned.
            return rooms[roomId ?: return null]?.get(uid)?.takeIf { !it.isExpired(expiredTime) }?.data
        }

        fun getRoomCachedAudio(roomId: String?, expiredTime: Long): HashMap<Long, ByteArray> {
            val result = HashMap<Long, ByteArray>()
            // The result is a new map, so later caching does not change it; expired clips are
            // skipped, not removed.
            rooms[roomId ?: return result]?.forEach { (uid, clip) ->
                if (!clip.isExpired(expiredTime)) {
                    result[uid] = clip.data
                }
            }
            return result
        }
    }

    private fun isExpired(expiredTime: Long): Boolean {
        // Uses elapsed realtime, which ignores wall-clock changes. Example: cached at 10000 ms and
        // expiredTime 5000, the clip is still returned at 15000 and expired at 15001.
        return SystemClock.elapsedRealtime() - cachedAt > expiredTime
    }
}
