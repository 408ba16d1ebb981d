package webview

/**
 * Settings of a floating window: extra WindowManager.LayoutParams flags, and whether a drag may
 * place it over the display cutout (isEnabled, see ViewPositionTracker.moveToDefault).
 */
class WindowConfig(val flags: Int) {
    var isEnabled = true
}
