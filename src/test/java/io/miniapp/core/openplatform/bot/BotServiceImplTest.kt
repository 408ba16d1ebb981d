/*
 * Checks BotServiceImpl against the server after signing in before each test. getBotInfo maps a
 * bot and its commands or fails for an unknown name. inlineButtonCallback delivers the callback
 * data or fails for an unknown bot id.
 */
package io.miniapp.core.openplatform.bot

import io.miniapp.core.awaitMain
import io.miniapp.core.TestSupport.server
import io.miniapp.core.TestSupport.signIn
import io.miniapp.core.openplatform.miniapp.DataResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BotServiceImplTest {

    @Before
    fun setUp() {
        signIn()
    }

    @Test
    fun botInfoMapsTheBotAndItsCommands() {
        // Looked up by the name weatherbot, the bot comes back with the id bot-1.
        val bot = (awaitMain { BotServiceImpl().getBotInfo("weatherbot") } as DataResult.Success).data!!
        assertEquals("bot-1", bot.id)
        assertEquals(CommandInfo("forecast", "text", "Forecast for a city", "en"), bot.command!!.first())
        assertTrue(awaitMain { BotServiceImpl().getBotInfo("no-such-bot") } is DataResult.Failure)
    }

    @Test
    fun inlineButtonCallbackReachesTheServer() {
        val params = CallbackParams(chatId = "chat-9", botId = "bot-1", messageId = "m-1", callbackData = "refresh")
        assertEquals(DataResult.Success(Unit), awaitMain { BotServiceImpl().inlineButtonCallback(params) })
        // The server records each callback body, and the last one must carry the callback_data
        // field.
        assertEquals("refresh", server.callbacks().last()["callback_data"])

        val unknownBot = params.copy(botId = "bot-404")
        assertTrue(awaitMain { BotServiceImpl().inlineButtonCallback(unknownBot) } is DataResult.Failure)
    }
}
