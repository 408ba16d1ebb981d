/*
 * Reports orientation changes from application-level configuration callbacks. It remembers the
 * last orientation and calls the registered callback only when a new configuration differs from
 * it. Both registering and unregistering go through the application context, so any context of the
 * app works for either call.
 */
package webview;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

public final class OrientationWatcher implements ComponentCallbacks {
    public OrientationCallback callback;
    public int orientation;

    public OrientationWatcher(Configuration initial) {
        // Seeding the value from the initial configuration means the first event fires only if the
        // orientation actually changed.
        orientation = initial.orientation;
    }

    public void register(Context context, OrientationCallback callback) {
        context.getApplicationContext().registerComponentCallbacks(this);
        this.callback = callback;
    }

    public void unregister(Context context) {
        context.getApplicationContext().unregisterComponentCallbacks(this);
        this.callback = null;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (orientation == config.orientation) {
            return;
        }

        // Stored before the callback null check, so the baseline stays current even when no
        // callback is registered.
        orientation = config.orientation;

        // Reads the field once, so the null check and the call use the same reference.
        OrientationCallback callback = this.callback;
        if (callback == null) {
            return;
        }

        callback.onOrientationChanged(config.orientation);
    }

    @Override
    public void onLowMemory() {
    }

    public interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }
}
