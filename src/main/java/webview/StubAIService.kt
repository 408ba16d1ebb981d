/*
 * Answers an AI completion request by sending its prompt id and arguments to the server through a
 * Retrofit service built on each call. It returns an empty string when the response carries no
 * result.
 */
package webview

import io.miniapp.core.openplatform.ai.AIService
import io.miniapp.core.openplatform.ai.CompletionRequest
import io.miniapp.core.openplatform.common.apis.data.CompletionParams
import io.miniapp.core.openplatform.common.network.OkHttpClientProvider
import kotlinx.coroutines.runBlocking

class StubAIService : AIService {
    /** Blocks the calling thread until the server's completion arrives. */
    override fun complete(req: CompletionRequest): String = runBlocking {
        OkHttpClientProvider.retrofitFactory()
            .create(OpenServiceApi::class.java)
            .complete(CompletionParams(promptId = req.promptId, args = req.args))
            .result
            .orEmpty()
    }
}
