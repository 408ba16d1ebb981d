/*
 * Contract for a mini app sheet: showing, hiding, expanding and dismissing it; configuring its
 * header, title, back button, swipe, closing behavior and full-screen mode; navigation and links;
 * and access to its bridge, mini app, proxy and sensors. The nested Defaults class replaces masked
 * arguments with default values and then calls the matching sheet method, so callers can leave
 * trailing arguments out. requestData follows the Kotlin coroutine calling form rather than
 * returning its data directly.
 */
package webview;

import io.miniapp.core.openplatform.miniapp.IMiniApp;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

public interface MiniAppSheet {
    boolean hideAndDestroy(boolean closeMiniApp, boolean silentClose, Function0<Unit> onExit);

    void dismissImmediately(boolean clearState, Function0<Unit> onComplete);

    void invalidateViewPortHeight(boolean requestAnimation, boolean recursive);

    void show(boolean animate, boolean haptic);

    void hide();

    void expandView(boolean haptic);

    void setTitle(String title);

    void setHeight(int height, boolean fullSize);

    void setSettingsButtonVisible(boolean visible);

    void setupShowHead(boolean show, boolean messageEnabled);

    void setupBackButton(boolean visible, boolean enabled);

    void resume();

    void pause();

    void reset();

    WebBridge getBridge();

    IMiniApp getMiniApp();

    ProxyProvider getProxy();

    void setContainerColor(int color);

    void restore();

    void collapse();

    void dismiss();

    boolean clearState();

    void setupClosingBehavior(boolean confirm);

    void navigate(String url, String fallbackUrl);

    void configure(boolean expand, boolean fullSize, String color, int headerType, int threeDotsColor, boolean showTitle);

    void refresh();

    void setupFullScreen(boolean fullScreen);

    /**
     * Kotlin suspend form: the String result arrives through the continuation, and the returned
     * Object is either that String or the coroutine suspension marker.
     */
    Object requestData(String method, String permission, Continuation<? super String> continuation);

    void setSwipeEnabled(boolean enabled, boolean lockHorizontal);

    void setBackButtonVisible(boolean visible);

    void setTitleVisible(String title, boolean visible);

    SensorsProvider getSensors();

    void setHeaderText(String text);

    void destroy();

    void openLink(String url);

    /**
     * Supplies default arguments. Mask bit 1 defaults the first argument, bit 2 the second, bit 4
     * the third. Example: mask 5 gives hideAndDestroy(false, silentClose, null). A non-null handler
     * always throws.
     */
    static abstract class Defaults {
        /**
         * Example: mask 6 keeps closeMiniApp as passed and sets silentClose to false and onExit to
         * null.
         */
        public static boolean hideAndDestroy(MiniAppSheet sheet, boolean closeMiniApp, boolean silentClose, Function0 onExit, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: hideAndDestroy");
            }
            if ((mask & 1) != 0) {
                closeMiniApp = false;
            }
            if ((mask & 2) != 0) {
                silentClose = false;
            }
            if ((mask & 4) != 0) {
                onExit = null;
            }
            // Calls the interface method, so dynamic dispatch reaches the sheet's own
            // implementation with the resolved values.
            return sheet.hideAndDestroy(closeMiniApp, silentClose, onExit);
        }

        /**
         * Mask 3 resolves to dismissImmediately(false, null); mask 0 passes both arguments through
         * unchanged.
         */
        public static void dismissImmediately(MiniAppSheet sheet, boolean clearState, Function0 onComplete, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dismissImmediately");
            }
            if ((mask & 1) != 0) {
                clearState = false;
            }
            if ((mask & 2) != 0) {
                onComplete = null;
            }
            sheet.dismissImmediately(clearState, onComplete);
        }

        /**
         * Mask 1 forces haptic to false; every other bit is ignored.
         */
        public static void expandView(MiniAppSheet sheet, boolean haptic, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: expandView");
            }
            if ((mask & 1) != 0) {
                haptic = false;
            }
            sheet.expandView(haptic);
        }

        /**
         * Only the second argument has a default; bit 1 of the mask is ignored, so
         * requestAnimation is always used as passed.
         */
        public static void invalidateViewPortHeight(MiniAppSheet sheet, boolean requestAnimation, boolean recursive, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invalidateViewPortHeight");
            }
            if ((mask & 2) != 0) {
                recursive = false;
            }
            sheet.invalidateViewPortHeight(requestAnimation, recursive);
        }

        /**
         * Unlike the other defaults, messageEnabled defaults to true: mask 2 gives
         * setupShowHead(show, true). Bit 1 is ignored, so show is always used as passed.
         */
        public static void setupShowHead(MiniAppSheet sheet, boolean show, boolean messageEnabled, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setupShowHead");
            }
            if ((mask & 2) != 0) {
                messageEnabled = true;
            }
            sheet.setupShowHead(show, messageEnabled);
        }

        /**
         * Only bit 2 counts: mask 2 gives setupBackButton(visible, false), and visible is always
         * used as passed.
         */
        public static void setupBackButton(MiniAppSheet sheet, boolean visible, boolean enabled, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setupBackButton");
            }
            if ((mask & 2) != 0) {
                enabled = false;
            }
            sheet.setupBackButton(visible, enabled);
        }
    }
}
