/*
 * Routes a url opened from the web view. UrlHandler first decides whether it is claimed; a claimed
 * url is tried as an out-of-scope link, then as a one-segment deep link. Unclaimed external urls
 * load directly, and internal ones are relaunched as a DApp through the service.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.net.Uri
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import webview.UrlHandler

internal suspend fun DefaultWebViewFragment.openUrl(
    url: String,
    isInternal: Boolean
) {
    val uri = Uri.parse(url)
    val shouldConsume = UrlHandler.shouldConsumeUri(
        uri, MiniAppServiceImpl.getInstance().getQueryParamMap()
    )
    if (shouldConsume) {
        if (tryHandleOutOfScopeLink(url)) {
            return
        }
        // A claimed url whose path has exactly one segment, such as /abc, opens as a deep link
        // page. Longer or empty paths go on to the DApp launch.
        if (uri.pathSegments.size == 1) {
            UrlHandler.openDeepLinkPage(context, url)
            return
        }
    }

    val isInternalUri = isInternal || shouldConsume
    // Any other url, such as a DApp's redirect, loads in this view.
    if (!isInternalUri) return setUrl(url, false)
    // If webAppParameters is null, nothing happens for an internal url.
    this@openUrl.webAppParameters?.let { params ->
        MiniAppServiceImpl.getInstance().launchDApp(
            params, url, isInternalUri
        )
    }
}
