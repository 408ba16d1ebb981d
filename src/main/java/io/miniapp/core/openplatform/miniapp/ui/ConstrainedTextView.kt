/*
 * Measures a TextView so that on tablets that are not small screens, while DisplayUtils reports
 * not loaded, its width is forced to exactly 80% of the shorter screen side.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.content.Context
import android.view.View
import android.widget.TextView

import webview.DisplayUtils

class ConstrainedTextView(context: Context) : TextView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var finalWidthMeasureSpec = widthMeasureSpec
        if (DisplayUtils.isTablet(context) && !DisplayUtils.isLoaded() && !DisplayUtils.isSmallScreen()) {
            // For example, a 1600 by 2560 screen gives 1600 * 0.8 = 1280, and toInt drops any
            // fraction.
            val screenSize = minOf(DisplayUtils.getScreenSize().x, DisplayUtils.getScreenSize().y) * 0.8f
            finalWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenSize.toInt(), View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(finalWidthMeasureSpec, heightMeasureSpec)
    }
}
