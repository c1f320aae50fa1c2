/*
 * Drives RecordView by calling onTouchEvent with hand-built MotionEvents, then checks its child
 * views, the latest toast and the ordered calls it made on the Cb callback. Delayed starts and
 * stops are run by advancing the main looper clock with later, while one hold is timed with a real
 * Thread.sleep. The three tests cover a normal hold, cancelling by a drag or an ACTION_CANCEL, and
 * presses that never start a recording.
 */
package com.yy.voice.chat

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yy.hiyo.voice.base.offlinevoice.VoiceScene
import com.yy.voice.R
import com.yy.voice.TestHost
import com.yy.voice.chat.record.RecordView
import com.yy.voice.chat.record.ViewCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecordViewTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host and activity.
     */
    private val host = TestHost()

    /** Records what the view asks for, as a screen would get it. */
    private class Cb(var can: Boolean = true, var micOpen: Boolean = false, var starts: Boolean = true) : ViewCallback {
        // Logs each call in order, for example start then complete, so tests compare the whole
        // list at once.
        val calls = ArrayList<String>()
        override fun canRecord() = can
        override fun isMicOpen() = micOpen
        override fun startRecord(): Boolean { calls += "start"; return starts }
        override fun stopRecord(send: Boolean) { calls += "stop:$send" }
        override fun completeRecord() { calls += "complete" }
        // Presses count only inside this 320 by 470 rect; the default x of 300 lies inside it, and
        // an x of 400 lies outside.
        override fun getRecordRect() = Rect(0, 0, 320, 470)
    }

    /**
     * The callback is set before the view becomes content, and the idle lets layout settle;
     * passing null leaves the view with no callback.
     */
    private fun view(cb: Cb?, scene: VoiceScene = VoiceScene.CHANNEL) = RecordView(host.activity, scene).also { v ->
        cb?.let { v.setViewCallback(it) }
        host.activity.setContentView(v)
        host.idle()
    }

    /**
     * Builds an event with downTime 0 at the given point and hands it straight to onTouchEvent,
     * bypassing dispatch; the default point lies inside the record rect.
     */
    private fun RecordView.touch(action: Int, x: Float = 300f, y: Float = 400f) =
        onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    /**
     * Advances the main looper clock by ms and runs whatever becomes due.
     */
    private fun later(ms: Long) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    /**
     * The timer container's visibility, used as the sign that a recording is shown.
     */
    private fun RecordView.timer() = findViewById<View>(R.id.container).visibility
    /**
     * The resource id the icon's drawable was created from, so drawable swaps can be checked by
     * id.
     */
    private fun RecordView.icon(id: Int) = shadowOf((findViewById<ImageView>(id)).drawable).createdFromResId

    @Test
    fun heldPressCompletesAndShortOneIsDropped() {
        val cb = Cb()
        val v = view(cb)
        v.touch(MotionEvent.ACTION_DOWN)
        assertEquals(View.VISIBLE, v.timer())
        assertEquals("0:00", v.findViewById<TextView>(R.id.timerText).text.toString())
        assertEquals(R.drawable.input_record_icon_pressed, v.icon(R.id.recordIcon))
        assertEquals(listOf("start"), cb.calls)
        val vib = host.activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A press vibrates for 150 ms.
        assertEquals(150L, shadowOf(vib).milliseconds)
        Thread.sleep(1000) // the view times the hold with the wall clock
        v.touch(MotionEvent.ACTION_UP)
        host.idle()
        // After a hold of one second, lifting reports complete rather than stop.
        assertEquals(listOf("start", "complete"), cb.calls)
        assertEquals(View.GONE, v.timer())

        // A press right after the lift waits out the rest of 1000 ms; lifting first cancels the start.
        cb.calls.clear()
        v.touch(MotionEvent.ACTION_DOWN)
        assertEquals(View.VISIBLE, v.timer())
        v.touch(MotionEvent.ACTION_UP)
        // 2000 ms covers the rest of the 1000 ms wait, so a start that was still pending would
        // have run by now.
        later(2000)
        assertEquals(listOf("stop:false"), cb.calls)
        assertEquals(host.activity.getString(R.string.tips_record_open), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, v.timer())

        // 75 seconds is 1 minute and 15 seconds, shown with the seconds padded to two digits:
        // 1:15.
        v.updateTimer(75)
        assertEquals("1:15", v.findViewById<TextView>(R.id.timerText).text.toString())
        // The bar background ends up 2 less than the height passed in: 100 gives 98.
        v.setBarHeight(100)
        assertEquals(98, v.findViewById<View>(R.id.barBg).layoutParams.height)
    }

    @Test
    fun dragPastMiddleOrACancelEventCancels() {
        val cb = Cb()
        val v = view(cb, VoiceScene.IM)
        v.touch(MotionEvent.ACTION_DOWN)
        // Lets 100 ms pass so the press is under way before the drag.
        later(100)
        // x 100 lies left of the middle of the 320-wide rect, which switches the view to its
        // cancel look: the IM disabled record icon, the delete-cancel icon and a visible timer
        // icon.
        v.touch(MotionEvent.ACTION_MOVE, 100f)
        assertEquals(R.drawable.input_record_icon_disable_im, v.icon(R.id.recordIcon))
        assertEquals(R.drawable.input_voice_delete_cancel, v.icon(R.id.deleteIcon))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.timerIcon).visibility)
        // Lifting while in the cancel look stops the recording without sending it.
        v.touch(MotionEvent.ACTION_UP, 100f)
        later(500)
        assertEquals(listOf("start", "stop:false"), cb.calls)
        assertEquals(View.GONE, v.timer())

        // A parent taking the gesture sends a cancel instead of an up; the delayed start is dropped.
        cb.calls.clear()
        v.touch(MotionEvent.ACTION_DOWN)
        v.touch(MotionEvent.ACTION_CANCEL)
        later(2000)
        assertEquals(listOf("stop:false"), cb.calls)
        assertEquals(View.GONE, v.timer())
    }

    @Test
    fun disabledOrFailedStartRecordsNothing() {
        // Recording is refused here while the mic is open; starts stays true until the last case.
        val cb = Cb(can = false, micOpen = true)
        val v = view(cb)
        // A disabled view with a message shows that message as a toast on press.
        v.setEnable(false, "busy")
        v.touch(MotionEvent.ACTION_DOWN)
        assertEquals("busy", ShadowToast.getTextOfLatestToast())
        // With an empty message, the refusal toast comes from the open mic instead.
        v.setEnable(false, "")
        v.touch(MotionEvent.ACTION_DOWN)
        assertEquals(host.activity.getString(R.string.tips_mic_open_can_not_record), ShadowToast.getTextOfLatestToast())
        // Lifting after a refused press leaves the timer hidden.
        v.touch(MotionEvent.ACTION_UP)
        assertEquals(View.GONE, v.timer())

        // Recording is now allowed, but startRecord returns false.
        cb.can = true
        cb.starts = false
        v.touch(MotionEvent.ACTION_DOWN)
        // After the idle, the failed start shows tips_record_open, keeps the timer hidden, and
        // leaves only the start call on record.
        host.idle()
        assertEquals(host.activity.getString(R.string.tips_record_open), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, v.timer())
        assertEquals(listOf("start"), cb.calls)

        // Outside the rect, or with no callback at all, a press does nothing.
        ShadowToast.reset()
        // x 400 lies past the rect's right edge at 320.
        v.touch(MotionEvent.ACTION_DOWN, 400f, 400f)
        // A second RecordView with no callback becomes the content; cb.calls is unchanged, so
        // neither press reached startRecord.
        view(null).touch(MotionEvent.ACTION_DOWN)
        assertEquals(listOf("start"), cb.calls)
        assertNull(ShadowToast.getLatestToast())
    }
}
