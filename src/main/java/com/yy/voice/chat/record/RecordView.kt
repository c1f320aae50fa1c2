/*
 * Drives a press-and-hold voice-record overlay from raw touch events, with a ViewCallback deciding
 * whether recording may start and receiving start, stop and complete calls. A press inside the
 * callback's rect shows the timer container and starts recording, delayed if the previous release
 * was under a second ago. Dragging left slides the timer, and passing the screen middle flips it
 * into the cancel look. Release either animates the timer into the delete icon and discards the
 * clip, or finishes it, treating clips under a second as too short. The flags canceling and
 * shouldCancel stay set until resetView's posted block clears them, and that block also hides the
 * container, which is what lets the next press begin.
 */
package com.yy.voice.chat.record

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.Toast
import com.opensource.svgaplayer.hago.SVGAImageView
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYConstraintLayout
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.base.memoryrecycle.views.YYLinearLayout
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.memoryrecycle.views.YYView
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ResolutionUtils
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemServiceUtils
import com.yy.base.utils.ToastUtils
import com.yy.framework.core.ui.svga.SvgaLoader
import com.yy.hiyo.voice.base.offlinevoice.VoiceScene
import com.yy.voice.R

class RecordView(context: Context?, scene: VoiceScene) : YYFrameLayout(context) {
    private val tag = "RecordView"

    /**
     * Centre x of the timer, measured after showTimer lays it out; it is the right bound for
     * dragging and the origin for the cancel animation.
     */
    private var startMoveX = 0f
    /**
     * Timer width, used as the left bound a drag may reach.
     */
    private var minMoveX = 0f
    private var midX = 0
    /**
     * Last look applied by setCancelState; null means none yet, so the first call always applies.
     * resetView does not clear it.
     */
    private var cancelState: Boolean? = null
    /**
     * True from cancelWithAnimation until resetView's posted block runs; while set, presses and
     * drags do nothing.
     */
    private var canceling = false
    private var shouldCancel = false
    /**
     * Set in showTimer at press time, even when the start itself is delayed, and read by
     * finishRecording.
     */
    private var recordStartTime = 0L
    private var lastTouchUpTime = 0L
    /**
     * Overwritten on every accepted press by canRecord when a callback is set, so setEnable only
     * sticks without a callback.
     */
    private var enabled: Boolean = true

    private var disableTips: String = ""
    private var scene = scene

    private var viewCallback: ViewCallback? = null
    private val longPressRunnable = Runnable {
        tryStartRecord()
    }


    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.voice_chat_record, this, true)
        // Half the screen width in pixels: a drag that ends left of this marks the gesture for
        // cancel.
        midX = ResolutionUtils.getScreenWidth(context.applicationContext) / 2

        setOnClickListener {
            // Only logs; makes the view clickable
            MLog.debug(tag, "setOnClickListener")
        }
    }

    /**
     * Only grows the bar; for example a height of 120 with minimum 100 sets 118, and 90 leaves it
     * unchanged.
     */
    fun setBarHeight(height: Int) {
        if (height > findViewById<YYView>(R.id.barBg).getMinimumHeight()) {
            findViewById<YYView>(R.id.barBg).getLayoutParams().height = height - 2;
            findViewById<YYView>(R.id.barBg).requestLayout()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Raw screen coordinates are used because the record rect from the callback is compared
        // against them; a null event becomes (0, 0).
        val x = event?.rawX?.toInt() ?: 0
        val y = event?.rawY?.toInt() ?: 0
        var intercept = false
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                val container: YYConstraintLayout = findViewById(R.id.container)
                // A visible container means a gesture or its reset is still under way, so the
                // press is consumed and ignored.
                if (container.visibility == VISIBLE) {
                    return true
                }
                val rect = getTouchRect()
                intercept = rect.contains(x, y)
                MLog.debug(tag, "ACTION_DOWN x: $x, y: $y, rect: $rect, isCanceling: $canceling,intercept: $intercept")
                // Returning false on a down means Android sends this view no further events for
                // the gesture.
                if (!intercept) {
                    return intercept
                }
                viewCallback?.let {
                    enabled = it.canRecord()
                }
                if (!enabled) {
                    // With tips set or no callback, the stored tips are shown; otherwise the
                    // mic-open tip takes priority when the mic is open.
                    if (!StringUtils.isEmpty(disableTips) || viewCallback == null) {
                        ToastUtils.showToast(RuntimeContext.sApplicationContext, disableTips, Toast.LENGTH_SHORT)
                        return intercept
                    }
                    if (viewCallback!!.isMicOpen()) {
                        ToastUtils.showToast(RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.tips_mic_open_can_not_record), Toast.LENGTH_SHORT)
                        return intercept
                    }
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, disableTips, Toast.LENGTH_SHORT)
                    return intercept
                }
                // Example: release at 0 ms and press at 400 ms posts the start 600 ms later, which
                // a release before then removes; a press at 1500 ms starts at once.
                if (!canceling) {
                    val delay = System.currentTimeMillis() - lastTouchUpTime
                    MLog.debug(tag, "ACTION_DOWN $delay")
                    showTimer()
                    if (delay < 1000) {
                        YYTaskExecutor.postToMainThread(longPressRunnable, 1000 - delay)
                    } else {
                        tryStartRecord()
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                MLog.debug(tag, "ACTION_MOVE x: $x, startMove: $startMoveX, isEnable: $enabled")
                if (!enabled) {
                    return false
                }
                // The timer follows only leftward drags between its own width and its start
                // centre. Example: startMoveX 600 and x 500 give translation -100, and with midX
                // 540 the gesture is marked for cancel.
                if (!canceling && x < startMoveX && x > minMoveX) {
                    moveTimer(x - startMoveX)
                    shouldCancel = x < midX
                    setCancelState(shouldCancel)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                MLog.debug(tag, "ACTION_UP x: $x, startMove: $startMoveX, isEnable: $enabled")
                if (!enabled) {
                    return false
                }
                // A release before the delayed start ran still reaches finishRecording, which
                // counts it as too short.
                YYTaskExecutor.removeTask(longPressRunnable)
                lastTouchUpTime = System.currentTimeMillis()
                // shouldCancel keeps the last state set during the drag. resetView clears it after
                // each gesture. A cancel event (a parent took the gesture) always cancels.
                if (shouldCancel || event.action == MotionEvent.ACTION_CANCEL) {
                    cancelWithAnimation()
                } else {
                    finishRecording()
                }
            }
        }

        return intercept
    }

    fun setViewCallback(callback: ViewCallback) {
        this.viewCallback = callback
        // Recording starts out disabled while the callback reports the mic as open.
        this.enabled = !callback.isMicOpen()
    }

    fun updateTimer(time: Long) {
        val timerText: YYTextView = findViewById(R.id.timerText)
        // Takes seconds; for example 75 shows as "1:15".
        timerText.text = StringUtils.format("%d:%02d", time / 60, time % 60)
    }

    fun setEnable(enable: Boolean, disableTips: String) {
        MLog.debug(tag, "setEnable enable: $enable, disableTips: $disableTips")
        this.enabled = enable
        this.disableTips = disableTips
    }

    /**
     * Runs on press or from the delayed runnable; a refusal or a missing callback shows a tip and
     * hides the overlay again.
     */
    private fun tryStartRecord() {
        if (viewCallback != null && viewCallback!!.startRecord()) {
            vibrate()
        } else {
            ToastUtils.showToast(RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.tips_record_open), Toast.LENGTH_SHORT)
            resetView()
        }
    }

    private fun showTimer() {
        val container: YYConstraintLayout = findViewById(R.id.container)
        container.visibility = VISIBLE
        setCancelState(false)
        // Posted so the timer is measured after the container just made visible is laid out; until
        // then the bounds keep earlier values, which start at 0.
        findViewById<YYLinearLayout>(R.id.timerContent).post {
            startMoveX = findViewById<YYLinearLayout>(R.id.timerContent).x + findViewById<YYLinearLayout>(R.id.timerContent).measuredWidth / 2
            minMoveX = findViewById<YYLinearLayout>(R.id.timerContent).measuredWidth.toFloat()
        }
        recordStartTime = System.currentTimeMillis()

        updateTimer(0)
    }

    private fun moveTimer(offset: Float) {
        MLog.debug(tag, "moveTimer offset: $offset")
        val timerContent: YYLinearLayout = findViewById(R.id.timerContent)
        timerContent.translationX = offset
    }

    private fun setCancelState(isCancel: Boolean) {
        // Skipping repeats keeps each move event from reloading the animation. After a normal
        // gesture cancelState stays false, so the next showTimer skips reloading it.
        if (cancelState != null && cancelState!! == isCancel) {
            return
        }
        cancelState = isCancel
        if (isCancel) {
            findViewById<YYLinearLayout>(R.id.timerContent).setBackgroundResource(R.drawable.record_timer_cancel_bg)
            findViewById<YYImageView>(R.id.deleteIcon).setImageResource(R.drawable.input_voice_delete_cancel)
            if (scene == VoiceScene.CHANNEL)
            findViewById<YYImageView>(R.id.recordIcon).setImageResource(R.drawable.input_record_icon_disable)
            else
                findViewById<YYImageView>(R.id.recordIcon).setImageResource(R.drawable.input_record_icon_disable_im)
            findViewById<YYImageView>(R.id.timerIcon).visibility = VISIBLE
            findViewById<SVGAImageView>(R.id.timerSvga).visibility = GONE
        } else {
            findViewById<YYLinearLayout>(R.id.timerContent).setBackgroundResource(R.drawable.record_timer_bg)
            findViewById<YYImageView>(R.id.deleteIcon).setImageResource(R.drawable.input_voice_delete_icon)
            findViewById<YYImageView>(R.id.recordIcon).setImageResource(R.drawable.input_record_icon_pressed)
            if (scene == VoiceScene.CHANNEL)
            findViewById<YYImageView>(R.id.recordIcon).setImageResource(R.drawable.input_record_icon_pressed)
            else
                findViewById<YYImageView>(R.id.recordIcon).setImageResource(R.drawable.input_record_icon_pressed_im)
            findViewById<YYImageView>(R.id.timerIcon).visibility = GONE
            findViewById<SVGAImageView>(R.id.timerSvga).visibility = VISIBLE
            SvgaLoader.load(findViewById<SVGAImageView>(R.id.timerSvga), "record_wave.svga", true)
        }
    }

    private fun cancelWithAnimation() {
        // Set before the 300 ms animation so presses and drags are ignored until resetView's
        // posted block runs.
        canceling = true
        viewCallback?.stopRecord(false)
        val animator = createResetAnimator()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                resetView()
            }
        })
        animator.start()
    }

    private fun createResetAnimator(): AnimatorSet {
        // Moves the timer's centre onto the delete icon's centre, measured from startMoveX, while
        // the vertical move and scale shrink it onto the icon.
        val translationX = ObjectAnimator.ofFloat(findViewById<YYLinearLayout>(R.id.timerContent),
                "translationX",
                findViewById<YYLinearLayout>(R.id.timerContent).translationX,
                findViewById<YYImageView>(R.id.deleteIcon).x + findViewById<YYImageView>(R.id.deleteIcon).measuredWidth / 2 - startMoveX)
        val translationY = ObjectAnimator.ofFloat(findViewById<YYLinearLayout>(R.id.timerContent),
                "translationY",
                findViewById<YYLinearLayout>(R.id.timerContent).translationY,
                findViewById<YYImageView>(R.id.deleteIcon).y - findViewById<YYLinearLayout>(R.id.timerContent).y)
        val scaleX = ObjectAnimator.ofFloat(findViewById<YYLinearLayout>(R.id.timerContent),
                "scaleX", 1f, 0f)
        val scaleY = ObjectAnimator.ofFloat(findViewById<YYLinearLayout>(R.id.timerContent),
                "scaleY", 1f, 0f)

        val animator = AnimatorSet()
        animator.playTogether(translationX, translationY, scaleX, scaleY)
        animator.duration = 300
        return animator
    }

    private fun finishRecording() {
        // A release less than a second after showTimer drops the clip with stopRecord(false) and
        // shows the tip instead of completing it.
        if (System.currentTimeMillis() - recordStartTime < 1000) {
            viewCallback?.stopRecord(false)
            ToastUtils.showToast(RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.tips_record_open), Toast.LENGTH_SHORT)
        } else {
            viewCallback?.completeRecord()
        }

        resetView()
    }

    fun resetView() {
        // Posted to the main thread so the reset runs after the current touch event or animation
        // callback has returned.
        YYTaskExecutor.postToMainThread {
            canceling = false
            shouldCancel = false
            val container: YYConstraintLayout = findViewById(R.id.container)
            container.visibility = GONE
            // Undoes the drag and cancel-animation transforms so the next press starts from the
            // timer's laid-out position.
            resetTimerTransform()
        }
    }

    private fun getTouchRect(): Rect {
        // Without a callback the empty rect contains no point, so no press is ever taken.
        return viewCallback?.getRecordRect() ?: Rect()
    }

    @SuppressLint("MissingPermission")
    private fun vibrate() {
        val vibrator: Vibrator? = SystemServiceUtils.getVibrator(context)
        if (vibrator != null) {
            val time = 150L
            // API 26 and later take a VibrationEffect; older versions use the plain duration
            // overload, both for 150 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(time)
            }
        }
    }

    private fun resetTimerTransform() {
        findViewById<YYLinearLayout>(R.id.timerContent).translationX = 0f
        findViewById<YYLinearLayout>(R.id.timerContent).translationY = 0f
        findViewById<YYLinearLayout>(R.id.timerContent).scaleX = 1f
        findViewById<YYLinearLayout>(R.id.timerContent).scaleY = 1f
    }
}
