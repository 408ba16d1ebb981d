/*
 * At animation end, hides the fragment's web view layout when visible is false, then relayouts the
 * progress bar layout.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class VisibilityAnimatorListener(
    private val visible: Boolean,
    private val fragment: DefaultWebViewFragment,
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (!visible) {
            fragment.webViewLayout.visibility = View.GONE
        }
        // Runs whether showing or hiding, so the progress layout is remeasured either way.
        fragment.progressBarLayout.requestLayout()
    }
}
