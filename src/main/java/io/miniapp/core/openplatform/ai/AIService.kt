/*
 * Declares a kept contract that turns a CompletionRequest into a String result.
 */
package io.miniapp.core.openplatform.ai

import androidx.annotation.Keep

@Keep
interface AIService {

    fun complete(req : CompletionRequest) :  String
}
