/*
 * @Keep data holder for nullable user, room and access hash values.
 */
package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep

@Keep
data class Peer(
    val userId: String?,
    val roomId: String?,
    val accessHash: String?,
)
