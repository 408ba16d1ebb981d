/*
 * Progress view that may replace only its width spec before LoadProgressView measures; height
 * passes through unchanged.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.content.Context
import android.view.View
import io.miniapp.core.openplatform.miniapp.IResourcesProvider
import webview.LoadProgressView
import webview.DisplayUtils

internal class ScaledProgressView(
    private val context: Context,
    resourcesProvider: IResourcesProvider
) : LoadProgressView(context, resourcesProvider) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // On a tablet that is not loaded and not a small screen, width becomes exactly 80% of the
        // shorter screen side, e.g. 1600x2560 gives 1280 px.
        val newWidthMeasureSpec = if (DisplayUtils.isTablet(context) && !DisplayUtils.isLoaded() && !DisplayUtils.isSmallScreen()
        ) {
            View.MeasureSpec.makeMeasureSpec(
                (DisplayUtils.getScreenSize().x.coerceAtMost(DisplayUtils.getScreenSize().y) * 0.8f).toInt(),
                View.MeasureSpec.EXACTLY
            )
        } else {
            widthMeasureSpec
        }

        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec)
    }
}
