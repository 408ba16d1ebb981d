/*
 * Extends ViewDimensions with a width rule. When isTablet is true and both isLoaded and
 * isSmallScreen are false, the incoming width spec is replaced by an EXACTLY spec of 80% of the
 * smaller screen dimension. Otherwise the parent's spec is kept.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.content.Context
import android.view.View

import io.miniapp.core.openplatform.miniapp.IResourcesProvider

import webview.DisplayUtils
import webview.ViewDimensions

class ConstrainedWebView(
    context: Context,
    provider: IResourcesProvider,
    callback: () -> Unit,
) : ViewDimensions(context, provider, callback) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var finalWidthMeasureSpec = widthMeasureSpec
        if (DisplayUtils.isTablet(context) && !DisplayUtils.isLoaded() && !DisplayUtils.isSmallScreen()) {
            val screenSize = minOf(DisplayUtils.getScreenSize().x, DisplayUtils.getScreenSize().y) * 0.8f
            finalWidthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(screenSize.toInt(), View.MeasureSpec.EXACTLY)
        }
        // Only the width spec can change; the parent's height spec always passes through
        // unchanged.
        super.onMeasure(finalWidthMeasureSpec, heightMeasureSpec)
    }

}
