/*
 * Shows a dialog asking the user to allow message sending and reports the choice through
 * proxyProvider.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import io.miniapp.core.openplatform.miniapp.IAppDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun DefaultWebViewFragment.showSendMessageAccessDialog(appDelegate: IAppDelegate) {
    AlertDialog.Builder(context)
        .setTitle(resourcesProvider.getString("dialog_write_access_title"))
        .setMessage(resourcesProvider.getString("dialog_write_access_message"))
        .setPositiveButton(resourcesProvider.getString("action_allow")) { _, _ ->
            owner.lifecycleScope.launch(Dispatchers.Main + scopeContext) {
                val isAllowed = appDelegate.requestPeerMessageAccess(this@showSendMessageAccessDialog)
                proxyProvider?.returnSendMessageAccess(isAllowed)
            }
        }
        .setNegativeButton(resourcesProvider.getString("action_not_allow")) { _, _ ->
            proxyProvider?.returnSendMessageAccess(false)
        }
        .create()
        .show()
}
