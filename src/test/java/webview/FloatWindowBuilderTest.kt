/*
 * Checks the floating window that FloatWindowBuilder shows over an activity. It must attach, pass
 * a tap without movement to the click listener, move on a drag instead of clicking, and go away
 * when the activity finishes or is destroyed or when remove is called. Every test starts with a
 * window shown at END|BOTTOM gravity and an offset of 120. The After method removes all windows.
 */
package webview

import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import io.miniapp.core.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatWindowBuilderTest {
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    private var taps = 0
    private val window = FloatWindowBuilder.create(controller.get())
        .layout(R.layout.layout_window_message)
        .animationStyle(R.style.FloatWindowAnimStyle)
        .config(WindowConfig(0).apply { isEnabled = false })
        .gravity(Gravity.END or Gravity.BOTTOM)
        .offset(120)
        .setClickListener(R.id.clickMarkView) { _, _ -> taps++ }
        .also { it.show(); idle() }

    /**
     * Runs a second of main looper time, so work posted by show or a gesture completes.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Sends down, the moves and up to the window's view, at points inside clickMarkView. */
    private fun gesture(vararg moves: Pair<Float, Float>) {
        val (x, y) = 30f to 80f
        // Each point is the start point plus the move's offset, and points has one entry fewer
        // than actions, so the up event reuses the last point. Example: moves (20,30) and (40,60)
        // give down at (30,80), moves at (50,110) and (70,140), and up at (70,140), with event
        // times 10 ms apart.
        val points = listOf(x to y) + moves.map { (dx, dy) -> x + dx to y + dy }
        val actions = listOf(MotionEvent.ACTION_DOWN) + moves.map { MotionEvent.ACTION_MOVE } + MotionEvent.ACTION_UP
        actions.forEachIndexed { i, action ->
            val (px, py) = points[minOf(i, points.size - 1)]
            window.view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10L, action, px, py, 0))
        }
        idle()
    }

    @Test
    fun showsAndTapReachesClickListenerWithoutMoving() {
        assertTrue(window.isShowing())
        assertTrue(window.view.isAttachedToWindow)
        assertTrue(window.findView(R.id.floatContainer).width > 0)

        gesture()

        assertEquals(1, taps)
        assertEquals(Gravity.END or Gravity.BOTTOM, window.layoutParams.gravity)
        // Before any drag the layout params keep the builder's gravity, with x 0 and y at the
        // offset of 120.
        assertEquals(0 to 120, window.layoutParams.x to window.layoutParams.y)
    }

    @Test
    fun dragMovesWindowAndIsNoTap() {
        gesture(20f to 30f, 40f to 60f)
        // The first drag has already moved the window; the second is measured from where it left
        // the window.
        val before = window.layoutParams.x to window.layoutParams.y

        gesture(-10f to 25f)

        assertEquals(0, taps)
        assertFalse(window.findView(R.id.clickMarkView).isPressed)
        assertEquals(Gravity.TOP or Gravity.START, window.layoutParams.gravity)
        // After a drag the window is placed from its top start corner, and x and y change by
        // exactly the drag's offset, -10 and 25.
        assertEquals(before.first - 10 to before.second + 25, window.layoutParams.x to window.layoutParams.y)
    }

    @Test
    fun finishingOrDestroyingActivityRemovesWindow() {
        controller.pause()
        // Pausing alone keeps the window.
        assertTrue(window.isShowing())

        controller.get().finish()
        // Once the activity is finishing, the next pause removes the window.
        controller.resume().pause()
        assertFalse(window.isShowing())
        assertFalse(window.view.isAttachedToWindow)

        val second = FloatWindowBuilder.create(controller.get()).layout(R.layout.layout_window_message)
        second.show()
        // A window shown on an activity that is not finishing goes away on destroy.
        controller.stop().destroy()
        assertFalse(second.isShowing())
        assertFalse(second.view.isAttachedToWindow)
    }

    @Test
    fun removeDismissesShownWindows() {
        FloatWindowBuilder.remove()
        assertFalse(window.isShowing())
        assertFalse(window.view.isAttachedToWindow)
    }

    /** GlobalState.registry outlives a test. */
    @After
    fun removeWindows() = FloatWindowBuilder.remove()
}
