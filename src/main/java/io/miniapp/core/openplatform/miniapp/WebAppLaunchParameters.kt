/*
 * Open base of lifecycle owner and context. Subclasses may override both properties.
 */
package io.miniapp.core.openplatform.miniapp

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner

@Keep
open class WebAppLaunchParameters(
    open val owner: LifecycleOwner,
    open val context: Context,
)
