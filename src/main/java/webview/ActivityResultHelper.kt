/*
 * Bridges WebView permission requests and file choosers to the Activity Result API across the
 * whole app. Once registerLifecycleCallbacks is given the Application, every ComponentActivity
 * created afterwards gets a permission launcher and a file launcher, stored in two maps under its
 * own key and removed when it is destroyed. The last resumed activity decides which pair the
 * getters return. showFileChooser stores the WebView callback in the shared field and launches the
 * chooser, and the file launcher's result handler later answers that callback and clears it.
 */
package webview

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toUri
import io.miniapp.core.openplatform.miniapp.utils.WebViewPermissionUtils
import java.lang.ref.WeakReference

/**
 * Process-wide state: one launcher pair per activity, the last resumed activity, and one
 * pending file callback.
 */
object ActivityResultHelper {

    /**
     * Keyed by activityKey. A lookup misses for an activity created before
     * registerLifecycleCallbacks ran, or for one already destroyed.
     */
    private val permissionLaunchers = ArrayMap<String, ActivityResultLauncher<Array<String>>>()
    private val fileChooserLaunchers = ArrayMap<String, ActivityResultLauncher<Intent>>()

    /**
     * Weak, so keeping the last resumed activity here does not stop it from being collected, after
     * which getActivity returns null.
     */
    private var activityRef: WeakReference<ComponentActivity>? = null
    /**
     * At most one file request is pending at a time, and whichever activity's file launcher
     * reports a result answers it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    // ---------- 对外 API ----------

    fun getPermissionLauncher(): ActivityResultLauncher<Array<String>>? {
        // With no resumed activity the key is null, and the lookup returns null because no entry
        // is ever stored under null.
        return permissionLaunchers[getActivity()?.let { activityKey(it) }]
    }

    fun getFileChooserLauncher(): ActivityResultLauncher<Intent>? {
        return fileChooserLaunchers[getActivity()?.let { activityKey(it) }]
    }

    fun getActivity(): ComponentActivity? = activityRef?.get()

    fun showFileChooser(filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        // 取消上一轮回调，避免悬挂
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        // ---- 以下使用 Activity Result API ----
        val fileChooserLauncher = ActivityResultHelper.getFileChooserLauncher()
        // With no launcher nothing opens, so the callback is dropped and false tells WebView it
        // will not be answered here.
        if (fileChooserLauncher != null) {
            @Suppress("DEPRECATION")
            val intent = fileChooserParams.createIntent()
            // The chosen files arrive later in the launcher callback registered in
            // onActivityCreated, not as a return value here.
            fileChooserLauncher.launch(intent)
        } else {
            this.filePathCallback = null
            return false
        }
        // Returning true promises WebView that the stored callback will be answered from the
        // launcher's result handler.
        return true
    }
    // ---------- 生命周期自动注册/绑定 ----------
    fun registerLifecycleCallbacks(context: Context) {
        // Any other Context is ignored, so no launchers are ever created from it.
        if (context is Application) {
            context.registerActivityLifecycleCallbacks(LifecycleCallbacks())
        }
    }

    @Suppress("DEPRECATION")
    class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        /**
         * This runs during the activity's onCreate, before it is started, which is when
         * registerForActivityResult must be called.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity is ComponentActivity) {
                // Permission results go straight to WebViewPermissionUtils, and none of this
                // object's state is involved.
                permissionLaunchers[activityKey(activity)] =activity.registerForActivityResult(
                    ActivityResultContracts.RequestMultiplePermissions()
                ){ result: Map<String, Boolean>->
                    WebViewPermissionUtils.onPermissionResult(result)
                }
                fileChooserLaunchers[activityKey(activity)] = activity.registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
                )  { result: ActivityResult ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        // A result without a single data URI, e.g. several picked files, is answered with null.
                        val uri = result.data?.dataString?.toUri()
                        filePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
                    } else {
                        filePathCallback?.onReceiveValue(null)
                    }
                    // Clearing after every result stops a later showFileChooser from answering an
                    // already answered callback a second time with null.
                    filePathCallback = null
                }
            }
        }
        override fun onActivityStarted(activity: Activity) {}
        /**
         * Only a resumed ComponentActivity is tracked. The reference is not cleared on pause or
         * destroy, so it can still point to a paused activity until another one resumes.
         */
        override fun onActivityResumed(activity: Activity) { if (activity is ComponentActivity) activityRef = WeakReference(activity) }
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        /**
         * Keys include the identity hash, so a recreated activity, such as one recreated after
         * rotation, registers fresh launchers, and this removes only the old instance's pair.
         */
        override fun onActivityDestroyed(activity: Activity) {
            permissionLaunchers.remove(activityKey(activity))
            fileChooserLaunchers.remove(activityKey(activity))
        }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
    /**
     * Package, class name and instance, so each activity has its own slot and destroying one
     * leaves another instance's launchers in place.
     */
    private fun activityKey(activity: Activity) =
        "${activity.packageName}#${activity.localClassName}@${System.identityHashCode(activity)}"
}
