/*
 * Supplies share data to a suspended caller. If the fragment's shareInfo is already set, it is
 * passed through checkShareInfo at once. Otherwise the application info is loaded first.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.miniapp.ShareDto

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class ShareInfoCallback(
    private val fragment: DefaultWebViewFragment,
    private val continuation: CancellableContinuation<ShareDto?>,
) : () -> Unit {

    override fun invoke() {
        if (fragment.shareInfo != null) {
            continuation.resume(fragment.shareInfo?.let { fragment.checkShareInfo(it) })
        } else {
            // A null result from loading resumes the caller with null and skips checkShareInfo.
            fragment.loadApplicationInfo { shareDto ->
                continuation.resume(
                    shareDto?.let {
                        fragment.checkShareInfo(it)
                    }
                )
            }
        }
    }
}
