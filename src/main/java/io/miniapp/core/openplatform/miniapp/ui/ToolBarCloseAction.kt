/*
 * Wraps the fragment's requestClose call as a no-argument callback.
 */
package io.miniapp.core.openplatform.miniapp.ui

internal class ToolBarCloseAction(
    private val fragment: DefaultWebViewFragment
) : () -> Unit {

    override fun invoke() {
        fragment.requestClose()
    }
}
