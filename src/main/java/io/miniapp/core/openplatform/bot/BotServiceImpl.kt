/*
 * Turns repository flows into suspend calls. Each method suspends, launches a coroutine on the
 * main dispatcher through MainScope, collects the repository flow and resumes the caller with a
 * DataResult. Success wraps the emitted value, which is mapped to BotInfo for bot lookups. Any
 * flow error is printed and returned as a Failure instead of being thrown.
 */
package io.miniapp.core.openplatform.bot

import io.miniapp.core.openplatform.common.apis.data.InlineButtonCallbackParams
import io.miniapp.core.openplatform.common.data.OpenServiceRepository
import io.miniapp.core.openplatform.miniapp.DataResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.catch
import kotlin.coroutines.resume
import webview.PeerParamsMapper

class BotServiceImpl : BotService {

    /**
     * Resolved lazily, so the repository singleton is fetched only when a method first runs.
     */
    private val repository by lazy {
        OpenServiceRepository.getInstance()
    }

    override suspend fun getBotInfo(botId: String): DataResult<BotInfo> = suspendCancellableCoroutine { cont ->
        MainScope().launch {
            repository.getBotInfo(botId)
                .catch {
                    it.printStackTrace()
                    cont.resume(DataResult.Failure(it))
                }
                .collect { value ->
                    cont.resume(DataResult.Success(PeerParamsMapper.mapToBotInfo(value)))
                }
        }
    }


    override suspend fun inlineButtonCallback(params: CallbackParams): DataResult<Unit> = suspendCancellableCoroutine {  cont ->
        MainScope().launch {
            // Copies the four callback fields one to one into the repository's request type.
            val callbackParams = InlineButtonCallbackParams(
                chatId = params.chatId,
                botId = params.botId,
                messageId = params.messageId,
                callbackData = params.callbackData
            )
            repository.inlineCallback(callbackParams)
                .catch {
                    it.printStackTrace()
                    cont.resume(DataResult.Failure(it))
                }
                .collect { value ->
                    cont.resume(DataResult.Success(value))
                }
        }
    }
}
