// Example host app (run with the README's example command): signs in to the stand-in platform
// server, launches one mini app attached to its own layout with a small IAppDelegate, and prints
// what the host is told.
package example

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import io.miniapp.core.openplatform.OpenPlatformPlugin
import io.miniapp.core.openplatform.miniapp.IAppDelegate
import io.miniapp.core.openplatform.miniapp.IMiniApp
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import io.miniapp.core.openplatform.miniapp.WebAppLaunchWithParentParameters
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import kotlinx.coroutines.launch

/**
 * Hosts one FrameLayout as its whole content, so a mini app launched with this activity's layout
 * as parent shows inside it; showForecast is meant to run after onCreate has set that layout.
 */
class ExampleActivity : ComponentActivity() {
    /**
     * Built on first use with the activity as context, which is the setContentView call in
     * onCreate; it is public so the runner can look through its children for the mini app view.
     */
    val layout by lazy { FrameLayout(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
    }

    /** Signs in to the platform at [baseUrl] and shows the weather bot's forecast mini app. */
    fun showForecast(baseUrl: String) = lifecycleScope.launch {
        // signIn returns whether a valid access token is held; a refused token exchange throws out
        // of it, so nothing below runs then.
        val signedIn = OpenPlatformPlugin.signIn(this@ExampleActivity, baseUrl, "example-verifier", "example-id-token")
        println("signed in: $signedIn")
        // Set before the launch so that anything the library reports while launching, such as API
        // errors, reaches this delegate.
        MiniAppServiceImpl.getInstance().appDelegate = HostDelegate()
        // build() may return null; the !! turns a null result into a NullPointerException here
        // rather than a failed launch later.
        val parameters = WebAppParameters.Builder()
            .withOwner(this@ExampleActivity)
            .withContext(this@ExampleActivity)
            .withBotName("weatherbot")
            .withMiniAppName("forecast")
            .withStartParam("city=Lisbon")
            .withOnErrorCallback { code, message -> println("error: $code $message") }
            .build()!!
        // The parent parameters attach the view to layout instead of a dialog; launch suspends
        // until the app is shown and gives null when it cannot be launched.
        val app = MiniAppServiceImpl.getInstance().launch(WebAppLaunchWithParentParameters(parameters, layout))
        println("launched: ${app != null}")
    }

    /** The host's side: prints each call and declines what it does not do. */
    private class HostDelegate : IAppDelegate {
        /**
         * Returning false declines to open the scheme; the url is only printed.
         */
        override suspend fun launchScheme(app: IMiniApp, url: String) = false.also { println("launchScheme $url") }
        /**
         * Null and false answers from here down decline each request, and the Unit bodies do
         * nothing.
         */
        override suspend fun attachWithAction(app: IMiniApp, action: String, payload: String): Boolean? = null
        override fun switchInlineQuery(app: IMiniApp, query: String, types: List<String>) = Unit
        /**
         * Kept only as a no-op, since shareLink below is the call this delegate answers.
         */
        @Deprecated("Use shareLink instead")
        override fun shareLinkOrText(app: IMiniApp, linkOrText: String) = Unit
        override fun shareLink(app: IMiniApp, link: String?, text: String?) = println("share $link $text")
        override suspend fun callCustomMethod(app: IMiniApp, method: String, params: String?): Pair<Boolean, String>? = null
        override suspend fun scanQrCodeForResult(app: IMiniApp, subTitle: String?): String? = null
        override suspend fun checkPeerMessageAccess(app: IMiniApp): Boolean? = false
        override suspend fun requestPeerMessageAccess(app: IMiniApp): Boolean? = false
        override suspend fun sendMessageToPeer(app: IMiniApp, content: String?): Boolean? = false
        override suspend fun requestPhoneNumberToPeer(app: IMiniApp): Boolean? = false
        override suspend fun canUseBiometryAuth(app: IMiniApp): Boolean? = false
        override suspend fun updateBiometryToken(app: IMiniApp, token: String?, reason: String?): String? = null
        override fun openBiometrySettings(app: IMiniApp) = Unit
        override fun onMinimization(app: IMiniApp) = println("minimised")
        override fun onMaximize(app: IMiniApp) = println("maximised")
        override fun onMoreButtonClick(app: IMiniApp, menuTypes: List<String>) = false
        override fun onMenuButtonClick(app: IMiniApp, type: String) = println("menu $type")
        /**
         * Receives each error that MiniAppServiceImpl.parseApiErrorFromThrowable parses, as its
         * code and error text.
         */
        override fun onApiError(code: Int, message: String?) = println("API error: $code $message")
    }
}
