/*
 * Persists an auth token and its expiry in private SharedPreferences, writing on every property
 * change and reloading in the constructor. Access is guarded by the instance lock. The restoring
 * flag suppresses writes while load copies stored values back in.
 */
package webview

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class AuthStore(private val context: Context) {

    private val prefs = context.getSharedPreferences("__open_platform_auth_", Context.MODE_PRIVATE)

    private companion object {
        private const val ID_KEY = "id"
        private const val EXPIRES_AT_KEY = "expires_at"
    }

    var token: String? = null
        set(value) {
            // The lock matches the one used by load and the getters. Monitors are reentrant, so
            // setting a property from inside load does not deadlock.
            synchronized(lock = this) {
                field = value
                if (!restoring) {
                    save()
                }
            }
        }

    var expiresAt: Long? = null
        set(value) {
            synchronized(lock = this) {
                field = value
                if (!restoring) {
                    save()
                }
            }
        }

    /**
     * 是否已有有效 token
     */
    val isValid: Boolean
        get() = synchronized(lock = this) {
            !token.isNullOrBlank() && !isExpired
        }

    /**
     * 是否已过期
     */
    private val isExpired: Boolean
        get() = synchronized(lock = this) {
            // A missing expiry counts as 0, so a token without an expiry is never valid.
            val exp = expiresAt ?: 0L
            // 若传回的是毫秒，这里也兼容一下
            val normalized = if (exp > 9_999_999_999L) exp / 1000 else exp
            // Expiry is treated as 30 seconds early. For example, exp 20_000_000_000 is over the
            // threshold, so it becomes 20_000_000 seconds before being compared with now plus 30.
            normalized <= (System.currentTimeMillis() / 1000 + 30)
        }

    @Volatile
    private var restoring = false
    /**
     * This must stay below prefs and restoring, because initializers run in order and moving it up
     * would read prefs before it is set.
     */
    init {
        load()
    }
    /**
     * 从本地恢复，若已过期则清空
     */
    fun load() {
        synchronized(lock = this) {
            try {
                restoring = true
                token = prefs.getString(ID_KEY, null)
                expiresAt = if (prefs.contains(EXPIRES_AT_KEY))
                    prefs.getLong(EXPIRES_AT_KEY, 0L) else null
            } finally {
                restoring = false
            }
            // 恢复后，过期要清
            if (isExpired) {
                // These assignments run with restoring false, so each one also saves, which clears
                // the stale values from storage.
                token = null
                expiresAt = null
            }
        }
    }
    /**
     * 保存到本地
     */
    fun save() {
        prefs.edit {
            putString(ID_KEY, token)
            // A null expiry removes the key, so load later reads it back as null rather than as 0.
            expiresAt?.let {
                putLong(EXPIRES_AT_KEY, it)
            } ?: run {
                remove(EXPIRES_AT_KEY)
            }
        }
    }
}
