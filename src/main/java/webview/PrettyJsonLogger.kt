/*
 * Logs every OkHttp log line unchanged. At BODY level, a line that parses as a JSON object or
 * array is logged a second time, indented by two spaces, one log call per line.
 */
package webview

import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PrettyJsonLogger(
    private val level: HttpLoggingInterceptor.Level
) : HttpLoggingInterceptor.Logger {

    /**
     * Synchronized so that the indented lines of one body are not interleaved with lines from
     * another call on the same logger.
     */
    @Synchronized
    override fun log(message: String) {
        AppLogger.d(message = message)
        if (level != HttpLoggingInterceptor.Level.BODY) {
            return
        }
        // 仅在BODY级输出格式化的JSON
        if (message.startsWith("{")) {
            try {
                val jsonObject = JSONObject(message)
                logLines(jsonObject.toString(2))
            } catch (e: JSONException) {
                // The raw message has already been logged, so a body that only looks like JSON
                // just adds the error.
                AppLogger.e(e)
            }
            return
        }
        // body 为 JSON 数组
        if (message.startsWith("[")) {
            try {
                val jsonArray = JSONArray(message)
                logLines(jsonArray.toString(2))
            } catch (e: JSONException) {
                AppLogger.e(e)
            }
        }
    }

    // 逐行输出，去掉末尾的空行
    private fun logLines(message: String) {
        message.lines()
            .dropLastWhile { it.isEmpty() }
            .forEach { AppLogger.d(message = it) }
    }
}
