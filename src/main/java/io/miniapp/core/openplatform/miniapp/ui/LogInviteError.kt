/*
 * Error handler for invite flows. It only prints the stack trace and emits nothing.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.apis.data.AppInviteDto

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<AppInviteDto?>.logInviteError(it: Throwable) {
    it.printStackTrace()
}
