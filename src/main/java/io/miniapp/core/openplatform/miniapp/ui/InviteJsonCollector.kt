/*
 * Bridges a flow of invite data to a suspended caller. An emitted AppInviteDto, which may be null,
 * is serialized to JSON with the shared Moshi instance, and that text resumes the continuation.
 */
package io.miniapp.core.openplatform.miniapp.ui

import io.miniapp.core.openplatform.common.apis.data.AppInviteDto

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector

import webview.MoshiProvider

class InviteJsonCollector(
    private val continuation: CancellableContinuation<String?>,
) : FlowCollector<AppInviteDto?> {

    override suspend fun emit(value: AppInviteDto?) {
        val text = MoshiProvider.moshi.adapter(AppInviteDto::class.java).toJson(value)
        continuation.resume(text)
    }
}
