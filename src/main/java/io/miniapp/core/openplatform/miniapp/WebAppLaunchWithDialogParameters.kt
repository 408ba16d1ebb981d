package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep

/**
 * Launches the mini app of [parameters] in a dialog; [dialogConfig] is the dialog's theme.
 */
@Keep
class WebAppLaunchWithDialogParameters(
    val parameters: WebAppParameters,
    val dialogConfig: Int = android.R.style.Theme_Translucent_NoTitleBar,
) : WebAppLaunchParameters(parameters.owner, parameters.context)
