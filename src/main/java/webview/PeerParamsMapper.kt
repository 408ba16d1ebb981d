/*
 * Converts API DTOs into the public BotInfo and MiniAppInfo models, copying values unchanged field
 * by field. It also turns a Peer into the PeerParams that the API takes.
 */
package webview

import io.miniapp.core.openplatform.bot.BotInfo
import io.miniapp.core.openplatform.bot.CommandInfo
import io.miniapp.core.openplatform.common.apis.data.BotDto
import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import io.miniapp.core.openplatform.common.apis.data.PeerParams
import io.miniapp.core.openplatform.miniapp.MiniAppInfo
import io.miniapp.core.openplatform.miniapp.Peer

/** Maps the API's DTOs to the library's public models. */
object PeerParamsMapper {
    /**
     * Besides copying fields, it renames commands to command. A null list stays null and does not
     * become an empty list.
     */
    fun mapToBotInfo(bot: BotDto) = BotInfo(
        id = bot.id,
        name = bot.name,
        token = bot.token,
        userId = bot.userId,
        provider = bot.provider,
        identifier = bot.identifier,
        bio = bot.bio,
        avatarUrl = bot.avatarUrl,
        metadata = bot.metadata,
        command = bot.commands?.map {
            // Positional, so the order must match CommandInfo's parameters: command, type,
            // description, languageCode.
            CommandInfo(it.command, it.type, it.description, it.languageCode)
        },
        createdAt = bot.createdAt,
        updatedAt = bot.updatedAt,
    )

    /**
     * Copies the listed fields unchanged, including createAt and updateAt under the same names.
     */
    fun toMiniAppInfo(app: MiniAppDto) = MiniAppInfo(
        id = app.id,
        identifier = app.identifier,
        title = app.title,
        description = app.description,
        shortDescription = app.shortDescription,
        iconUrl = app.iconUrl,
        bannerUrl = app.bannerUrl,
        botId = app.botId,
        botName = app.botName,
        createAt = app.createAt,
        updateAt = app.updateAt,
    )
}

/**
 * Copies only userId, roomId and accessHash.
 */
fun Peer.mapToPeerParams() = PeerParams(userId = userId, roomId = roomId, accessHash = accessHash)
