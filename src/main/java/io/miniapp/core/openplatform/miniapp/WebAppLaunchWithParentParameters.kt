package io.miniapp.core.openplatform.miniapp

import android.view.ViewGroup
import androidx.annotation.Keep

/**
 * Launches the mini app of [parameters] inside [parent], laid out with [layoutParams];
 * [onDismiss] runs once it is gone.
 */
@Keep
class WebAppLaunchWithParentParameters(
    val parameters: WebAppParameters,
    val parent: ViewGroup?,
    val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(-1, -1),
    val onDismiss: (() -> Unit)? = null,
) : WebAppLaunchParameters(parameters.owner, parameters.context)
