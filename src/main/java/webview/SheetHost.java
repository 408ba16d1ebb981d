/*
 * Contract for a container hosting a mini app sheet: progress, draggability, hiding, destruction
 * and immediate dismissal, plus access to the parent mini app. Defaults fills in masked arguments
 * and throws on a non-null handler.
 */
package webview;

import io.miniapp.core.openplatform.miniapp.IMiniApp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface SheetHost {
    void setProgress(float f);

    IMiniApp getParent();

    void hide();

    void destroy();

    void setDraggable(boolean draggable);

    void dismissImmediately(boolean closeMiniApp, Function0<Unit> onComplete);

    static abstract class Defaults {
        public static void dismissImmediately(SheetHost host, boolean closeMiniApp, Function0 onComplete, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dismissImmediately");
            }
            // Bit 1 defaults closeMiniApp to false and bit 2 defaults onComplete to null; mask 3
            // gives dismissImmediately(false, null).
            if ((mask & 1) != 0) {
                closeMiniApp = false;
            }
            if ((mask & 2) != 0) {
                onComplete = null;
            }
            host.dismissImmediately(closeMiniApp, onComplete);
        }
    }
}
