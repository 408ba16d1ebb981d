package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep

/**
 * A mini app or DApp the library shows; the host gets it from a launch.
 */
@Keep
interface IMiniApp {
    /**
     * Asks the app to close. Returns false when it stays open, for example while the page asks
     * the user to confirm. [onDismissed] runs once it is gone.
     */
    fun requestDismiss(
        force: Boolean,
        isSmoothClose: Boolean,
        fromFloatWindow: Boolean,
        onDismissed: (() -> Unit)?,
    ): Boolean

    /** Brings a minimised app back from its floating window. */
    fun maximize()

    /** The app's share card for the host; null when its info cannot be loaded. */
    suspend fun getShareInfo(): ShareDto?
}
