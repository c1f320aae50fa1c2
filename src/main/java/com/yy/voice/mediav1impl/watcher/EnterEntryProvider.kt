package com.yy.voice.mediav1impl.watcher

/**
 * Gives a watcher the room's current enter entry, read when its watch stat is reported.
 */
interface EnterEntryProvider {

    /**
     * Read at report time, so a change of entry before then shows up in the stat.
     */
    fun getEnterEntry(): Int
}
