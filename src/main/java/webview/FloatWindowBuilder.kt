package webview

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

/**
 * Builds and shows one floating window over an activity through the activity's WindowManager.
 * The window follows a drag and goes away with the activity; shown windows are in
 * GlobalState.registry.
 */
class FloatWindowBuilder private constructor(private val activity: Activity) {
    /**
     * TYPE_APPLICATION: the activity's WindowManager fills in its window token. Not focusable,
     * so keys and touches outside the window stay with the activity.
     */
    val layoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT,
    )

    /**
     * Its touch listener, the tracker, sees each event before the layout's views do.
     */
    val view = TouchInterceptLayout(activity)
    private val tracker = DragTracker()
    private val observer = ActivityLifecycleObserver(this, activity).apply { register() }

    fun layout(id: Int) = apply { LayoutInflater.from(activity).inflate(id, view, true) }

    fun animationStyle(id: Int) = apply { layoutParams.windowAnimations = id }

    fun config(config: WindowConfig) = apply {
        layoutParams.flags = layoutParams.flags or config.flags
        tracker.setEnabled(config.isEnabled)
    }

    fun gravity(gravity: Int) = apply { layoutParams.gravity = gravity }

    /**
     * Vertical distance from the gravity's edge, in pixels.
     */
    fun offset(offset: Int) = apply { layoutParams.y = offset }

    fun findView(id: Int): View = view.findViewById(id)

    fun setClickListener(id: Int, listener: (FloatWindowBuilder, View?) -> Unit) = apply {
        findView(id).setOnClickListener { listener(this, it) }
    }

    fun show() {
        activity.windowManager.addView(view, layoutParams)
        GlobalState.registry.add(this)
        tracker.attach(this)
    }

    fun isShowing() = this in GlobalState.registry

    /**
     * Removes the window; a second call does nothing.
     */
    fun dismiss() {
        if (GlobalState.registry.remove(this)) {
            activity.windowManager.removeViewImmediate(view)
        }
    }

    /**
     * Removes the window and stops following the activity's lifecycle.
     */
    fun destroy() {
        dismiss()
        observer.unregister()
    }

    fun getWidth() = view.width

    fun getHeight() = view.height

    fun getContext(): Context = activity

    fun postDelayed(action: Runnable, delay: Long) = view.postDelayed(action, delay)

    fun updateViewLayout() = activity.windowManager.updateViewLayout(view, layoutParams)

    companion object {
        fun create(activity: Activity) = FloatWindowBuilder(activity)

        /**
         * Removes every floating window.
         */
        fun remove() = GlobalState.registry.toList().forEach { it.destroy() }
    }
}

/**
 * Moves the window with a finger that goes beyond the touch slop. Until then the layout's views
 * get the events, so a tap reaches their click listeners.
 */
private class DragTracker : ViewPositionTracker() {
    private var downX = 0f
    private var downY = 0f
    private var startX = 0
    private var startY = 0
    private var dragging = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                refreshPosition()
                downX = event.rawX
                downY = event.rawY
                startX = anchorX - insetLeft
                startY = anchorY - insetTop
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && hasMovedBeyondSlop(downX, event.rawX, downY, event.rawY)) {
                    // The views saw the down. A cancel, passed on while dragging is still false,
                    // takes back their press so no click follows.
                    val cancel = MotionEvent.obtain(event)
                    cancel.action = MotionEvent.ACTION_CANCEL
                    v.dispatchTouchEvent(cancel)
                    cancel.recycle()
                    dragging = true
                }
                if (dragging) {
                    moveToDefault(startX + event.rawX - downX, startY + event.rawY - downY)
                }
            }
        }
        return dragging
    }
}
