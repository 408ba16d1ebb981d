package io.miniapp.core.openplatform.miniapp.ui.proxy

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import io.miniapp.core.openplatform.miniapp.IResourcesProvider
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import io.miniapp.core.openplatform.miniapp.ui.DefaultWebViewFragment

/**
 * Carries out the events the page posts to the mini app view.
 */
internal class WebAppEventProxy(
    private val context: Context,
    private val resourcesProvider: IResourcesProvider,
    private val fragment: DefaultWebViewFragment,
    private val owner: LifecycleOwner,
    private val parameters: WebAppParameters,
) {
    fun onEvent(eventType: String, eventData: String?) {
        when (eventType) {
            "web_app_ready" -> fragment.hideLoading()
            "web_app_close" -> fragment.requestDismiss(true, true, false, null)
        }
    }
}
