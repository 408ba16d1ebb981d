/*
 * A kept contract for fetching bot details and sending inline button callbacks. Each call reports
 * success or failure through a DataResult.
 */
package io.miniapp.core.openplatform.bot

import androidx.annotation.Keep
import io.miniapp.core.openplatform.miniapp.DataResult

@Keep
interface BotService {

    suspend fun getBotInfo(botId: String): DataResult<BotInfo>

    suspend fun inlineButtonCallback(params: CallbackParams) : DataResult<Unit>
}
