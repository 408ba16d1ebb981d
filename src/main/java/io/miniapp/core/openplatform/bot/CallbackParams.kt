package io.miniapp.core.openplatform.bot

import androidx.annotation.Keep

/**
 * An inline keyboard button press: the message it sits under and the button's callback data.
 */
@Keep
data class CallbackParams(
    val chatId: String,
    val botId: String,
    val messageId: String,
    val callbackData: String,
)
