package webview

import android.content.Context
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * Drives a sliding view: [target] moves vertically with it. [offsetY] is the offset its measure
 * computed, and the companion's [offsetY] animates how far below its place it is.
 */
open class AnimationProperties(context: Context) : View(context) {
    var offsetY: Float = 0f

    /** The view that moves with this one. */
    var target: View? = null

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
        target?.translationY = translationY
    }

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
