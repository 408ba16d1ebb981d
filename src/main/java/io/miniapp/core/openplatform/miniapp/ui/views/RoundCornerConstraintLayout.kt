/*
 * A ConstraintLayout whose outline is a rounded rectangle over its whole size, with drawing
 * clipped to that outline.
 */
package io.miniapp.core.openplatform.miniapp.ui.views

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * ConstraintLayout whose content, children included, is clipped to a rectangle with 12 dp
 * rounded corners.
 */
class RoundCornerConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    init {
        // Converted once at construction. At density 2, for example, the radius is 24 px.
        val radius = 12 * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Uses the view's size at the moment the outline is asked for.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
    }
}
