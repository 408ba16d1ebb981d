/*
 * Requests launch info for the fragment's current mini app on the IO dispatcher and loads the
 * returned URL into the web view on the main thread. The launch parameters combine the app id,
 * start param, theme, language and peer from the fragment's state. A failure is parsed into an API
 * error and reported through the error callback. For code 460, the fragment is hidden and
 * destroyed first.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import io.miniapp.core.openplatform.common.apis.data.LaunchParams
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import webview.mapToPeerParams

/**
 * Does nothing when miniAppDto is null; force is passed through unchanged to setUrl.
 */
internal fun DefaultWebViewFragment.requestLaunchUrl(force: Boolean = false) {
    miniAppDto?.let {
        lifecycleScope.launch(Dispatchers.IO) {
            miniAppRepository.requestLaunchInfo(
                LaunchParams(
                    appId = it.id,
                    startParams = webAppParameters?.startParam,
                    themeParams = resourcesProvider.themes,
                    languageCode = DefaultResourcesProvider.getLanguageCode(),
                    peer = webAppParameters?.peer?.mapToPeerParams(),
                ),
            ).catch { e ->
                val error = MiniAppServiceImpl
                    .getInstance()
                    .parseApiErrorFromThrowable(e)
                if (error.code == 460) {
                    hideAndDestroy(true, true)
                }
                // The error callback still fires after hideAndDestroy for code 460.
                webAppParameters?.onErrorCallback?.invoke(
                    error.code, error.error,
                )
            }.collect {
                // Hiding the progress bar and loading the URL must run on Main, because the flow
                // is collected on IO.
                withContext(Dispatchers.Main) {
                    showProgressBar(false)
                    // Extra launch parameters are appended to the query of the launch URL
                    setUrl(
                        url = it.url + if (
                            webAppParameters?.params?.isNotEmpty() == true
                        ) {
                            StringBuilder().run {
                                this.append("&")
                                // Uri.Builder percent-encodes each key and value, so params {a=1,
                                // b=x y} give the suffix "&a=1&b=x%20y".
                                val builder = Uri.Builder()
                                webAppParameters?.params?.forEach {
                                    builder.appendQueryParameter(
                                        it.key,
                                        it.value,
                                    )
                                }
                                this.append(builder.build().encodedQuery.toString())
                                this.toString()
                            }
                        } else {
                            ""
                        },
                        force = force,
                    )
                }
            }
        }
    }
}
