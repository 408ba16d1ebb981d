/*
 * Forwards the clicked view to the fragment's handleToolBarClick as a (View) -> Unit callback.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.view.View

internal class ToolBarViewClickAction(
    private val fragment: DefaultWebViewFragment
) : (View) -> Unit {

    override fun invoke(v: View) {
        fragment.handleToolBarClick(v)
    }
}
