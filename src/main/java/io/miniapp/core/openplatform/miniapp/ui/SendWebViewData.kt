/*
 * Ends the send-data flow by dismissing the fragment.
 */
package io.miniapp.core.openplatform.miniapp.ui

internal fun DefaultWebViewFragment.finishSendWebViewData() {
    dismiss()
}
