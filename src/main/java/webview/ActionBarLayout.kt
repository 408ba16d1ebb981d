/*
 * A ConstraintLayout holding one round back button, pinned to the start edge and vertically
 * centred. Tapping the button, or calling performBack directly, runs the back callback if one has
 * been assigned.
 */
package webview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat

import io.miniapp.core.R
import io.miniapp.core.openplatform.miniapp.IResourcesProvider

class ActionBarLayout(
    val resourcesProvider: IResourcesProvider, context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle)
{
    /**
     * Callback for the back action. While it is null, taps do nothing.
     */
    var back: (() -> Unit)? = null

    /**
     * Sizes are converted from dp to pixels with the density cached in DisplayUtils. If
     * updateDisplayMetrics has not run yet, density is 1, so 30 comes out as 30 px.
     */
    private val iconSize = DisplayUtils.toPixelsInt(30)
    private val padding = DisplayUtils.toPixelsInt(5)
    private val backButton = ImageButton(context).apply {
        id = R.id.actionShare
        layoutParams = LayoutParams(iconSize, iconSize).apply {
            // Constraining to start, top and bottom of the parent centres the button vertically at
            // the start edge.
            startToStart = LayoutParams.PARENT_ID; topToTop = LayoutParams.PARENT_ID; bottomToBottom = LayoutParams.PARENT_ID
        }

        scaleType = ImageView.ScaleType.FIT_CENTER
        setBackgroundResource(R.drawable.bg_rounded_circle)
        // The white icon sits on a semi-transparent black circle, so it stays visible on both
        // light and dark content.
        backgroundTintList = ColorStateList.valueOf(Color.parseColor("#4D000000"))
        setImageResource(R.drawable.ic_action_back)
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
        setPadding(padding, padding, padding, padding)
    }

    init {
        addView(backButton)

        backButton.setOnClickListener {
            performBack()
        }
    }

    fun performBack()
    {
        back?.invoke()
    }
}
