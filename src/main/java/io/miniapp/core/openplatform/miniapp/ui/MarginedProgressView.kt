/*
 * Draws a RadialProgressView and, after normal measuring, sets its right margin. The margin is
 * toPixelsInt(10), and under the tablet, not-loaded, not-small-screen condition the smaller screen
 * dimension is added to it.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.content.Context
import android.view.ViewGroup

import io.miniapp.core.openplatform.miniapp.IResourcesProvider
import io.miniapp.core.openplatform.miniapp.ui.views.RadialProgressView

import webview.DisplayUtils

class MarginedProgressView(
    context: Context,
    provider: IResourcesProvider,
) : RadialProgressView(context, provider) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The parent must supply MarginLayoutParams for this cast. The margin written here applies
        // on the next layout pass.
        val layoutParams = layoutParams as ViewGroup.MarginLayoutParams

        if (DisplayUtils.isTablet(context) && !DisplayUtils.isLoaded() && !DisplayUtils.isSmallScreen()) {
            // For example, if toPixelsInt(10) is 30 on a 1600 by 2560 screen, the margin becomes
            // 30 + 1600 = 1630.
            layoutParams.rightMargin = DisplayUtils.toPixelsInt(10) + minOf(
                DisplayUtils.getScreenSize().x,
                DisplayUtils.getScreenSize().y,
            )
        } else {
            layoutParams.rightMargin = DisplayUtils.toPixelsInt(10)
        }
    }
}
