/*
 * Adapts the fragment's goBack call into a no-argument callback.
 */
package io.miniapp.core.openplatform.miniapp.ui

internal class BackComponentClickAction(
    private val fragment: DefaultWebViewFragment
) : () -> Unit {

    override fun invoke() {
        fragment.goBack()
    }
}
