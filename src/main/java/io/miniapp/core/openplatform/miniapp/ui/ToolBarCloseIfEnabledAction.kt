/*
 * Calls goBack, then requestClose only when that call returned true.
 */
package io.miniapp.core.openplatform.miniapp.ui

internal class ToolBarCloseIfEnabledAction(
    private val fragment: DefaultWebViewFragment
) : () -> Unit {

    override fun invoke() {
        if (fragment.goBack()) {
            fragment.requestClose()
        }
    }
}
