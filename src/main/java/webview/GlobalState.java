/*
 * Process-wide static state: a ready flag, a set of floating window builders and an enabled switch
 * that starts true.
 */
package webview;

import java.util.HashSet;
import java.util.Set;

public final class GlobalState {
    public static final GlobalState INSTANCE = new GlobalState();

    /**
     * volatile, so a write on one thread is seen by isReady on another.
     */
    public static volatile boolean ready;
    public static final Set<FloatWindowBuilder> registry;
    public static boolean enabled;

    static {
        registry = new HashSet<>();
        enabled = true;
    }

    public final boolean isReady() {
        return ready;
    }
}
