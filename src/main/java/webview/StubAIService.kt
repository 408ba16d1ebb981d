package webview

import io.miniapp.core.openplatform.ai.AIService
import io.miniapp.core.openplatform.ai.CompletionRequest

class StubAIService : AIService {
    override fun complete(req: CompletionRequest): String {
        TODO("Not yet implemented")
    }
}
