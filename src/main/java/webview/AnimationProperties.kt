package webview

import android.content.Context
import android.widget.FrameLayout
import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * A layout that slides vertically: [offsetY] is how far below its place it starts, and the
 * companion's [offsetY] animates how far below its place it is.
 */
open class AnimationProperties(context: Context) : FrameLayout(context) {
    var offsetY: Float = 0f

    companion object {
        private val offsetProperty = object : FloatPropertyCompat<AnimationProperties>("offsetY") {
            override fun getValue(view: AnimationProperties): Float = view.translationY

            override fun setValue(view: AnimationProperties, value: Float) {
                view.translationY = value
            }
        }

        val offsetY: FloatPropertyCompat<AnimationProperties> get() = offsetProperty
    }
}
