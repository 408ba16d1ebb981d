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
     * the third. Example: mask 5 gives hideAndDestroy(false, arg1, null). A non-null handler
     * always throws.
     */
    static abstract class Defaults {
        public static boolean hideAndDestroy(MiniAppSheet f, boolean arg0, boolean arg1, Function0 arg2, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: hideAndDestroy");
            }
            if ((mask & 1) != 0) {
                arg0 = false;
            }
            if ((mask & 2) != 0) {
                arg1 = false;
            }
            if ((mask & 4) != 0) {
                arg2 = null;
            }
            return f.hideAndDestroy(arg0, arg1, arg2);
        }

        public static void dismissImmediately(MiniAppSheet f, boolean arg0, Function0 arg1, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dismissImmediately");
            }
            if ((mask & 1) != 0) {
                arg0 = false;
            }
            if ((mask & 2) != 0) {
                arg1 = null;
            }
            f.dismissImmediately(arg0, arg1);
        }

        public static void expandView(MiniAppSheet f, boolean arg0, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: expandView");
            }
            if ((mask & 1) != 0) {
                arg0 = false;
            }
            f.expandView(arg0);
        }

        /**
         * Only the second argument has a default; bit 1 of the mask is ignored, so arg0 is always
         * used as passed.
         */
        public static void invalidateViewPortHeight(MiniAppSheet f, boolean arg0, boolean arg1, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invalidateViewPortHeight");
            }
            if ((mask & 2) != 0) {
                arg1 = false;
            }
            f.invalidateViewPortHeight(arg0, arg1);
        }

        /**
         * Unlike the other defaults, a masked second argument becomes true here.
         */
        public static void setupShowHead(MiniAppSheet f, boolean arg0, boolean arg1, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setupShowHead");
            }
            if ((mask & 2) != 0) {
                arg1 = true;
            }
            f.setupShowHead(arg0, arg1);
        }

        public static void setupBackButton(MiniAppSheet f, boolean arg0, boolean arg1, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setupBackButton");
            }
            if ((mask & 2) != 0) {
                arg1 = false;
            }
            f.setupBackButton(arg0, arg1);
        }
    }
}
