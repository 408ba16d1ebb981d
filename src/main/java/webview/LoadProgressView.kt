/*
 * Draws a thin rounded line along the bottom edge whose length is the load progress as a fraction
 * of the view width. Progress is stored as 0 to 1, while the spring animates the same value scaled
 * to 0 to 100 through the companion property. The spring exists only while the view is attached to
 * a window.
 */
package webview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import io.miniapp.core.openplatform.miniapp.IResourcesProvider

internal abstract class LoadProgressView(context: Context, val resourcesProvider: IResourcesProvider) : View(context) {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#0000ff")
        style = Paint.Style.STROKE
        strokeWidth = DisplayUtils.scale(2f)
        strokeCap = Paint.Cap.ROUND
    }
    private var progress: Float = 0f
    private var springAnimation: SpringAnimation? = null

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val spring = SpringForce()
            .setStiffness(400f)
            .setDampingRatio(1f)
        springAnimation = SpringAnimation(this, loadProgressProperty)
            .setSpring(spring)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        springAnimation!!.cancel()
        springAnimation = null
    }

    fun setLoadProgressAnimated(progress: Float) {
        val animation = springAnimation
        // Before attach or after detach there is no spring, so the value is applied at once.
        if (animation == null) {
            setLoadProgress(progress)
            return
        }
        // For example, 0.4 becomes a target of 40, and each frame passes the current value back
        // through loadProgressProperty.
        animation.spring.finalPosition = progress * 100f
        animation.start()
    }

    fun setLoadProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    public override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Half the stroke width is subtracted so the stroke is not cut off at the bottom edge.
        val y = height.toFloat() - paint.strokeWidth / 2f
        canvas.drawLine(0f, y, width.toFloat() * progress, y, paint)
    }

    companion object {
        /**
         * setValue goes through setLoadProgress, so each animation frame also calls invalidate.
         */
        private val loadProgressProperty: FloatPropertyCompat<LoadProgressView> = object : FloatPropertyCompat<LoadProgressView>("loadProgress") {
            override fun getValue(view: LoadProgressView): Float {
                return view.progress * 100f
            }

            override fun setValue(view: LoadProgressView, value: Float) {
                view.setLoadProgress(value / 100f)
            }
        }
    }
}
