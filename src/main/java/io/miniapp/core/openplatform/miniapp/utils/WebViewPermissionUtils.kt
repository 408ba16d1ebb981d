/*
 * Handles a page's permission request in two steps. requestPermission shows a dialog, and OK
 * launches the system request for the mapped Android permissions. onPermissionResult then grants
 * or denies the page's request, so it must get the same launcher's answer.
 */
package io.miniapp.core.openplatform.miniapp.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher

/**
 * Asks the user, then the system, for what a page requests; one request at a time.
 */
object WebViewPermissionUtils {
    /**
     * Holds one request from OK until its result arrives. Another OK in between replaces it.
     */
    private var pending: PermissionRequest? = null

    fun requestPermission(
        title: String,
        message: String,
        request: PermissionRequest,
        activity: Activity,
        launcher: ActivityResultLauncher<Array<String>>,
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                pending = request
                // Resources with no entry in permissions are dropped. A request for video and
                // audio, for example, asks for CAMERA and RECORD_AUDIO.
                launcher.launch(request.resources.mapNotNull { permissions[it] }.toTypedArray())
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
            .show()
    }

    fun onPermissionResult(result: Map<String, Boolean>) {
        // A result that arrives with nothing pending is ignored.
        val request = pending ?: return
        pending = null
        // Every answer must be true. An empty result map passes all, and the grant covers all of
        // the request's resources.
        if (result.values.all { it }) request.grant(request.resources) else request.deny()
    }

    private val permissions = mapOf(
        PermissionRequest.RESOURCE_VIDEO_CAPTURE to Manifest.permission.CAMERA,
        PermissionRequest.RESOURCE_AUDIO_CAPTURE to Manifest.permission.RECORD_AUDIO,
    )
}
