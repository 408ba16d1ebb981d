package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep
import io.miniapp.core.openplatform.common.apis.data.DAppDto

/**
 * Launches the DApp [dApp] in a dialog, with the host's [parameters].
 */
@Keep
class DAppLaunchWParameters(
    val parameters: WebAppParameters,
    val dApp: DAppDto,
) : WebAppLaunchParameters(parameters.owner, parameters.context)
