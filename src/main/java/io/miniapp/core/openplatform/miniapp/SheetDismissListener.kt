package io.miniapp.core.openplatform.miniapp

/**
 * Callback for sheet dismiss event
 * Wrapper for onDismissListener
 */
internal class SheetDismissListener(
    private val onDismissListener: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // A null listener makes a dismiss do nothing.
        onDismissListener?.invoke()
    }
}
