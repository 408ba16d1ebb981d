/*
 * A singleton that caches display state and gathers window, theme and resource helpers.
 * updateDisplayMetrics and updateInsets fill the cached density, screen size, touch slop and bar
 * heights. The getters, dp conversions, isSmallScreen and getActionBarHeight read those caches, so
 * they return defaults (density 1, size 0x0) until the updates run. Every member that reads the
 * context property needs setContext to run first. Orientation locking keeps the activity's
 * previous request in a shared field, so lockOrientation and unlockOrientation must be called in
 * pairs. Only themeCache is atomic; the other fields have no synchronisation.
 */
package webview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.graphics.RectF
import android.os.Build
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.preference.PreferenceManager

import io.miniapp.core.R
import io.miniapp.core.openplatform.miniapp.ui.DefaultResourcesProvider

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min
import kotlin.text.Charsets

object DisplayUtils
{
    // Holds the theme name after the first preference read. Nothing in this object clears it, so
    // later changes to the preference are not seen by getThemeName.
    private val themeCache = AtomicReference<String?>(null)
    private val cache = HashMap<Any, Any?>()
    // Reading this before setContext throws UninitializedPropertyAccessException. Because the
    // reference is weak, reading it after the Context has been collected fails on the !! in the
    // context getter.
    private lateinit var contextRef: WeakReference<Context>
    private var vibrator: Vibrator? = null
    // Stays 1 until updateDisplayMetrics reads the real density.
    private var density = 1f
    // Holds pixel values derived from the configuration's dp width and height. It is 0x0 until
    // updateDisplayMetrics runs.
    private var screenSize = Point()
    private var touchSlop = 0f
    private val screenRect = RectF()

    private var loaded = false
    // A value of 0 means "not read yet", and updateInsets uses it as its guard.
    private var statusBarHeight = 0
    private var navBarHeight = 0
    private var ready = true
    private val cpuCount = Runtime.getRuntime().availableProcessors()

    // Buffers kept per thread and reused across readText calls. The read buffer starts at 64 KiB
    // and may grow; the chunk buffer is 4 KiB.
    private val readBuffer = ThreadLocal<ByteArray>()
    private val chunkBuffer = ThreadLocal<ByteArray>()
    private val codes = intArrayOf(
        -1775228513, 802464304, 802464333, 802464302, 2067362118,
        2067362060, 2067362084, 2067362241, 2067362117, 2067361998,
        -1853602818
    )
    // The value -10 marks that no orientation is saved. lockOrientation saves only while this
    // marker is set, and unlockOrientation restores the saved value and then resets the marker.
    private var savedOrientation = -10
    private const val THEME_KEY = "APPLICATION_THEME_KEY"

    val context: Context get() = contextRef.get()!!

    // Reads the preference once and falls back to "system". A stored "status" is rewritten to
    // "system" and saved asynchronously through apply. Two threads racing here may both read
    // preferences, but they store the same result.
    fun getThemeName(ctx: Context): String
    {
        var theme = themeCache.get()
        if (theme == null)
        {
            val sp = PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext)
            theme = sp.getString(THEME_KEY, "system") ?: "system"
            if (theme == "status")
            {
                theme = "system"
                val editor = sp.edit()
                editor.putString(THEME_KEY, theme)
                editor.apply()
            }

            themeCache.set(theme)
        }

        return theme
    }

    fun isNightMode(res: Resources): Boolean =
        (res.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    // Looks up the framework's dimen by name and returns 0 when the platform does not define it.
    fun readNavigationBarHeight(ctx: Context): Int
    {
        val id = ctx.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) ctx.resources.getDimensionPixelSize(id) else 0
    }

    // On API 30 and later this goes through WindowInsetsController. On 26 to 29 it uses the
    // deprecated visibility flags. With a null view or an older API nothing happens.
    fun setLightStatusBar(view: View?, enabled: Boolean)
    {
        when
        {
            view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                view.windowInsetsController?.let { ctrl ->
                    if (enabled)
                        // The second argument is a mask, so only the light-status-bar bit changes
                        // and other appearance bits stay as they are.
                        ctrl.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                    else
                        ctrl.setSystemBarsAppearance(
                            0,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                }

            view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
            {
                val flags = view.systemUiVisibility
                val hasFlag = (flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) > 0
                // Writes the flags only when they differ from the requested state, which avoids a
                // needless visibility update.
                if (hasFlag != enabled)
                    view.systemUiVisibility =
                        if (enabled) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    // Reads a file, or the raw resource resId when file is null, in 4 KiB chunks into a growing
    // per-thread buffer, then decodes the bytes as UTF-8. Any read or open failure returns null.
    fun readText(file: File?, resId: Int): String?
    {
        var chunkSize = 0
        var buffer = readBuffer.get()
        if (buffer == null)
        {
            buffer = ByteArray(65536)
            readBuffer.set(buffer)
        }

        var stream: InputStream? = null
        try
        {
            stream =
                if (file != null) FileInputStream(file) else context.resources.openRawResource(resId)
            var tmpBuffer: ByteArray? = chunkBuffer.get()

            if (tmpBuffer == null)
            {
                tmpBuffer = ByteArray(4096)
                chunkBuffer.set(tmpBuffer)
            }
            while (true)
            {
                val read = stream.read(tmpBuffer, 0, tmpBuffer.size)
                if (read < 0)
                {
                    break
                }

                // Doubling once is enough: a chunk is at most 4096 bytes and the buffer is at
                // least 65536, so twice the size always exceeds the total. For a 100 KiB file, the
                // 17th chunk brings the total to 69632, and the buffer grows to 131072.
                val total = chunkSize + read
                if (buffer.size < total)
                {
                    val newBuffer = ByteArray(buffer.size * 2)
                    System.arraycopy(buffer, 0, newBuffer, 0, chunkSize)
                    buffer = newBuffer
                    // The grown buffer is stored back in the ThreadLocal, so later calls on this
                    // thread start at the larger size.
                    readBuffer.set(buffer)
                }

                // A read of 0 bytes copies nothing and loops again.
                if (read > 0)
                {
                    System.arraycopy(tmpBuffer, 0, buffer, chunkSize, read)
                    chunkSize = total
                }
            }
        }
        catch (t: Throwable)
        {
            return null
        }
        finally
        {
            try
            {
                // Errors during close are ignored, so they cannot replace a result that has
                // already been read.
                stream?.close()
            }
            catch (_: Throwable)
            {
            }
        }
        // The String constructor copies the bytes, so reusing the buffer on a later call does not
        // change strings already returned.
        return String(buffer, 0, chunkSize, Charsets.UTF_8)
    }

    // Fetched lazily from context on first use and cached after that.
    fun getVibrator(): Vibrator
    {
        if (vibrator == null)
            vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        return vibrator!!
    }

    fun getDensity(): Float = density
    fun getScreenSize(): Point = screenSize
    fun getTouchSlop(): Float = touchSlop
    fun getScreenRect(): RectF = screenRect
    fun isLoaded(): Boolean = loaded
    fun getStatusBarHeight(): Int = statusBarHeight
    fun getCachedNavBarHeight(): Int = navBarHeight

    // Only a weak reference to ctx is kept, so the caller must keep that Context alive for as long
    // as this object uses it.
    fun setContext(ctx: Context, enabled: Boolean)
    {
        contextRef = WeakReference(ctx)
    }

    // "dark" gives true and "system" follows the configuration's night-mode bits. Any other stored
    // name, such as "light", gives false.
    fun isDarkTheme(): Boolean = when (getThemeName(context))
    {
        "dark" -> true
        "system" -> isNightMode(context.resources)
        else -> false
    }

    // Copies the current configuration, sets the provider's locale on the copy and resolves the
    // string through a configuration context. If that throws, the string comes from the default
    // context instead.
    fun getLocalizedString(resId: Int): String
    {
        val config = Configuration(context.resources.configuration)
        config.setLocale(DefaultResourcesProvider.instance.getLocale())
        return try
        {
            context.createConfigurationContext(config).getText(resId).toString()
        } catch (e: Exception)
        {
            context.getString(resId)
        }
    }

    // Multiplies by density without rounding.
    fun scale(value: Float): Float = if (value == 0f) 0f else density * value
    // Rounds up after scaling. The zero check looks at the truncated value, so 0.5 returns 0. With
    // density 2.625, 30 gives ceil(78.75) = 79.
    fun toPixels(value: Float): Int = if (value.toInt() == 0) 0 else ceil((density * value).toDouble()).toInt()
    fun toPixelsInt(value: Int): Int = if (value == 0) 0 else ceil((density * value).toDouble()).toInt()
    fun isTablet(ctx: Context): Boolean = ctx.applicationContext != null && ctx.applicationContext.resources.getBoolean(R.bool.isTablet)

    // Compares the shorter side in dp with 690. While screenSize is still 0x0, this returns true.
    fun isSmallScreen(): Boolean = min(screenSize.x, screenSize.y) / density <= 690f

    // Skips the work once a positive status bar height is cached, unless force is set.
    fun updateInsets(ctx: Context, force: Boolean)
    {
        if (statusBarHeight > 0 && !force) return
        statusBarHeight = readStatusBarHeight(ctx)
        navBarHeight = readNavigationBarHeight(ctx)
    }

    fun setWindowLightStatusBar(window: Window?, enabled: Boolean)
    {
        if (window != null) setLightStatusBar(window.decorView, enabled)
    }

    // The pre-R branch writes the flags only when they differ from the requested state.
    fun setLightNavigationBar(view: View, enabled: Boolean)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            view.windowInsetsController?.let { ctrl ->
                if (enabled) ctrl.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                )
                else ctrl.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
            }
        else
        {
            val flags = view.systemUiVisibility
            if (enabled && (flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) == 0)
                view.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            else if (!enabled && (flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0)
                view.systemUiVisibility = flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
    }

    fun isLightNavigationBar(view: View): Boolean
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // Returns false when the view has no insets controller.
            val ctrl = view.windowInsetsController ?: return false
            return (ctrl.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS) != 0
        }
        return (view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0
    }

    fun readStatusBarHeight(ctx: Context): Int
    {
        val id = ctx.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) ctx.resources.getDimensionPixelSize(id) else 0
    }

    // Density comes from the resources' display metrics, and the size comes from the
    // configuration's dp values times density, rounded up. For example, 411 dp at 2.625 gives 1079
    // px. A zero dp dimension is skipped. Exceptions are logged, which can leave the fields partly
    // updated.
    fun updateDisplayMetrics(ctx: Context, config: Configuration?)
    {
        try
        {
            density = ctx.resources.displayMetrics.density
            ready = true
            val cfg = config ?: ctx.resources.configuration

            if (cfg.screenWidthDp != 0)
            {
                val w = ceil((cfg.screenWidthDp * density).toDouble()).toInt()
                // Replaces the cached value only when it differs by more than 3 px, so small
                // rounding differences leave it unchanged.
                if (abs(screenSize.x - w) > 3) screenSize.x = w
            }

            if (cfg.screenHeightDp != 0)
            {
                val h = ceil((cfg.screenHeightDp * density).toDouble()).toInt()
                if (abs(screenSize.y - h) > 3) screenSize.y = h
            }
            touchSlop = ViewConfiguration.get(ctx).scaledTouchSlop.toFloat()
        } catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    // Returns 64 dp on tablets, 48 dp when the cached width exceeds the height, and 56 dp
    // otherwise, each converted with toPixels.
    fun getActionBarHeight(ctx: Context): Int
    {
        return if (isTablet(ctx)) toPixels(64f)
        else if (screenSize.x > screenSize.y) toPixels(48f)
        else toPixels(56f)
    }

    // Returns the bottom system-bar inset. On API 30 and later it ignores bar visibility; before
    // that it uses the stable inset. Returns 0 when the view has no root insets.
    fun getBottomInset(view: View): Int
    {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            view.rootWindowInsets?.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())?.bottom ?: 0
        else
            view.rootWindowInsets?.stableInsetBottom ?: 0
    }

    fun hideKeyboard(view: View)
    {
        try
        {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Returns early when the input method manager reports it is not active. Exceptions in
            // this method are only logged.
            if (!imm.isActive) return
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    // Uses the real display size, including system decorations. API 30 and later read
    // getRealMetrics; older versions read getRealSize.
    fun getScreenHeight(ctx: Context): Int
    {
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val disp = wm.defaultDisplay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            val metrics = DisplayMetrics()
            disp.getRealMetrics(metrics)
            return metrics.heightPixels
        }
        else
        {
            val size = Point()
            disp.getRealSize(size)
            return size.y
        }
    }

    fun getScreenWidth(ctx: Context): Int
    {
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val disp = wm.defaultDisplay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            val metrics = DisplayMetrics()
            disp.getRealMetrics(metrics)
            return metrics.widthPixels
        }
        else
        {
            val size = Point()
            disp.getRealSize(size)
            return size.x
        }
    }


    // A null input gives "". A single character is uppercased. Otherwise the first character is
    // uppercased and the rest lowercased in the default locale, so "hELLO" becomes "Hello".
    fun capitalize(text: String?): String
    {
        if (text == null) return ""
        if (text.length <= 1) return text.uppercase(Locale.getDefault())
        val head = text.substring(0, 1).uppercase(Locale.getDefault())
        val tail = text.substring(1).lowercase(Locale.getDefault())
        return head + tail
    }

    fun getZero(): Int = 0

    fun readRawResource(resId: Int): String? = readText(null, resId)

    fun getPackageName(): String = context.packageName

    // Walks the ContextWrapper chain through baseContext until it finds an Activity. Returns null
    // when the chain ends without one.
    fun getActivity(context: Context?): Activity?
    {
        if (context is Activity) return context
        if (context is ContextWrapper) return getActivity(context.baseContext)
        return null
    }

    fun isActivityAlive(activity: Activity?): Boolean
    {
        if (activity == null) return false

        // isDestroyed is only checked on API 17 and later; older versions use isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return !activity.isDestroyed && !activity.isFinishing

        return !activity.isFinishing
    }

    fun isContextAlive(context: Context?): Boolean
    {
        // A context with no Activity behind it counts as alive.
        val activity = getActivity(context) ?: return true
        return isActivityAlive(activity)
    }

    // Does nothing when the activity is null or an orientation is already saved. Otherwise it
    // saves the current request and pins the orientation from the display rotation and the
    // configuration. For example, ROTATION_90 with a portrait configuration pins reverse portrait.
    fun lockOrientation(activity: Activity?)
    {
        if (activity == null || savedOrientation != -10)
            return
        try
        {
            // The value is saved before pinning. If a later step throws, the marker stays set, so
            // further lock calls do nothing until unlockOrientation runs.
            savedOrientation = activity.requestedOrientation
            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            if (windowManager != null && windowManager.defaultDisplay != null)
            {
                val rotation = windowManager.defaultDisplay.rotation
                val orientation = activity.resources.configuration.orientation
                // ROTATION_180 takes the else branch. Each branch pins the orientation the activity
                // is currently showing.
                when (rotation)
                {
                    Surface.ROTATION_90 ->
                    {
                        if (orientation == Configuration.ORIENTATION_PORTRAIT)
                            activity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        else
                            activity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    Surface.ROTATION_270 ->
                    {
                        if (orientation == Configuration.ORIENTATION_PORTRAIT)
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        else
                            activity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    }
                    Surface.ROTATION_0 ->
                    {
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                            activity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        else
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                    else ->
                    {
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                            activity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        else
                            activity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    }
                }
            }
        }
        catch (e: Throwable)
        {
            e.printStackTrace()
        }
    }

    fun unlockOrientation(activity: Activity?)
    {
        try
        {
            if (activity == null) return
            // Restores only when something was saved, then resets the marker so the next
            // lockOrientation can save again.
            if (savedOrientation != -10)
            {
                activity.requestedOrientation = savedOrientation
                savedOrientation = -10
            }
        }
        catch (e: Throwable)
        {
            e.printStackTrace()
        }
    }
}
