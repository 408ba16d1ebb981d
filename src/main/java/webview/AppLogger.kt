/*
 * Sends library and OkHttp log lines to Logcat under one tag; errors go at error level with their
 * stack trace.
 */
package webview

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/** The library's log, under one tag. */
object AppLogger {
    private const val TAG = "MiniApp"

    /**
     * Lets an HttpLoggingInterceptor write its lines through d.
     */
    val logger = HttpLoggingInterceptor.Logger { message -> d(message = message) }

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun log(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }
}
