/*
 * Collects each DApp launch result from a flow and hands its redirect url to the fragment.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.apis.data.LaunchDAppDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class DAppLaunchUrlCollector(
    private val fragment: DefaultWebViewFragment
) : FlowCollector<LaunchDAppDto> {

    override suspend fun emit(value: LaunchDAppDto) {
        // Both fragment calls run on the main dispatcher, whatever thread the flow emits on.
        withContext(Dispatchers.Main) {
            fragment.setLoading(false)
            // Passing false means openUrl loads the url directly unless UrlHandler claims it.
            fragment.openUrl(value.redirectUrl, false)
        }
    }
}
