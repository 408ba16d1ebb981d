/*
 * Function object for toolbar clicks that calls onMenuPressed with null.
 */
package io.miniapp.core.openplatform.miniapp.ui

internal class ToolBarClickAction(
    private val fragment: DefaultWebViewFragment
) : () -> Unit {
    override fun invoke() = fragment.onMenuPressed(null)
}
