package com.yy.voice.chat.record

import android.graphics.Rect

/**
 * Handed to RecordView by the screen that shows it: says whether recording is possible and does the
 * recording the view asks for.
 */
interface ViewCallback {
    /**
     * Whether recording is possible now; startRecord can still fail after this and returns false
     * then.
     */
    fun canRecord(): Boolean

    fun isMicOpen(): Boolean

    /**
     * Returns false when recording could not start.
     */
    fun startRecord(): Boolean

    /**
     * Called with false when the recording is dropped (cancelled or too short).
     */
    fun stopRecord(send: Boolean)

    fun completeRecord()

    /**
     * The touch area, in screen coordinates, where a press starts recording.
     */
    fun getRecordRect(): Rect?
}
