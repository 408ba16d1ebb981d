package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep

/**
 * mini app info
 */
@Keep
data class MiniAppInfo(
    val id:String?,
    val identifier:String?,
    val title: String?,
    val description: String?,
    val shortDescription: String?,
    val iconUrl: String?,
    val bannerUrl: String?,
    val botId: String?,
    val botName: String?,
    val createAt: Long?,
    val updateAt: Long?
)
