/*
 * Handles a layout change by refreshing the viewport and syncing swipe state, then settles the
 * view either at once or with a spring.
 */
package io.miniapp.core.openplatform.miniapp.ui

import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import webview.AnimationProperties

internal fun DefaultWebViewFragment.onShowLayoutChange() {
    updateViewPort()
    // Swipe state changes only when a web view exists and has an allowVerticalSwipe value.
    constrainedWebView.webView?.allowVerticalSwipe?.let {
        setSwipeEnabled(it, false)
    }
    if (isAnimationDisabled) {
        applyStaticLayout()
    } else {
        // Springs animatedView's offsetY back to zero; a damping ratio of 0.75 permits slight
        // overshoot.
        springAnimation = SpringAnimation(
            animatedView,
            AnimationProperties.offsetY,
            0F
        ).setSpring(
            SpringForce(0F)
                .setDampingRatio(0.75F)
                .setStiffness(500F)
        )
        springAnimation?.start()
    }
}
