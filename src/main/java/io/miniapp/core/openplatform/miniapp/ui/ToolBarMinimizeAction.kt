/*
 * Exposes the fragment's minimization call as a no-argument callback.
 */
package io.miniapp.core.openplatform.miniapp.ui

internal class ToolBarMinimizeAction (
    private val fragment: DefaultWebViewFragment
) : () -> Unit {

    override fun invoke() {
        fragment.minimization()
    }
}
