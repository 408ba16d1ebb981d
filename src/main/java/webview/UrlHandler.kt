package webview

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens links the mini app does not show itself.
 */
object UrlHandler {
    /** Whether [uri] carries every one of [queryParams]. */
    fun shouldConsumeUri(uri: Uri, queryParams: Map<String, String>): Boolean =
        queryParams.isNotEmpty() && queryParams.all { uri.getQueryParameter(it.key) == it.value }

    /** Whether [uri] is on one of the mini app link [hosts]. */
    fun isMiniAppLink(uri: Uri, hosts: Set<String>): Boolean = uri.host in hosts

    fun openDeepLinkPage(context: Context, url: String) = openExternal(context, url)

    fun openUrl(context: Context, url: String) = openExternal(context, url)

    fun openInBrowser(context: Context, url: String) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun openExternal(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
