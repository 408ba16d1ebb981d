/*
 * Hides the fragment's root view when a hide animation ends. When visible is true, the end of the
 * animation changes nothing.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.core.view.isVisible

class RootVisibilityAnimatorListener(
    private val visible: Boolean,
    private val fragment: DefaultWebViewFragment
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Waiting for the end keeps the view shown while it animates out.
        if (!visible) {
            fragment.rootView.isVisible = false
        }
    }
}
