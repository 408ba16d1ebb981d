/*
 * Maps a method name to a fragment menu action. Each of the six known names calls clickMenu with a
 * fixed key and returns true to mark the call handled. Because it is a () -> Boolean, it can be
 * passed wherever such a function is expected.
 */
package io.miniapp.core.openplatform.miniapp.ui

internal class MenuInterceptor(
    private val method: String,
    private val fragment: DefaultWebViewFragment
) : () -> Boolean {

    override fun invoke(): Boolean = when (method) {
        "openFeedback" -> {
            fragment.clickMenu("FEEDBACK")
            true
        }

        "openPrivacyPolicy" -> {
            fragment.clickMenu("PRIVACY")
            true
        }

        "reloadPage" -> {
            fragment.clickMenu("RELOAD")
            true
        }

        "share" -> {
            fragment.clickMenu("SHARE")
            true
        }

        "openUserAgreement" -> {
            fragment.clickMenu("TERMS")
            true
        }

        "addToHomeScreen" -> {
            fragment.clickMenu("SHORTCUT")
            true
        }

        else -> false
    }

}
