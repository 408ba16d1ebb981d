/*
 * A fixed-size spinner placeholder that draws a gray three-quarter ring and hides itself once
 * setLoaded(true) is called.
 */
package io.miniapp.core.openplatform.miniapp.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import io.miniapp.core.openplatform.miniapp.IResourcesProvider
import webview.DisplayUtils

/**
 * A round loading mark, 48 dp square, shown until the page has loaded.
 */
open class RadialProgressView(context: Context, val provider: IResourcesProvider) : View(context) {
    /**
     * Stroke only, 3 scaled units wide. Its width is also the inset used in onDraw.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        style = Paint.Style.STROKE
        strokeWidth = DisplayUtils.scale(3f)
    }

    fun setLoaded(loaded: Boolean) {
        // GONE also frees the view's layout space.
        visibility = if (loaded) GONE else VISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores both specs, so the parent's limits never change the 48 dp size.
        val size = DisplayUtils.toPixelsInt(48)
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth
        // Insetting by the stroke width keeps the ring inside the bounds. The arc starts at the
        // top (-90°) and sweeps 270° clockwise, which leaves a quarter gap.
        canvas.drawArc(inset, inset, width - inset, height - inset, -90f, 270f, false, paint)
    }
}
