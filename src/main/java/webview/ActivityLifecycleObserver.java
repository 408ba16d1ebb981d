/*
 * Ties a floating window to one activity's lifecycle. register installs the callbacks. A pause
 * while that activity is finishing dismisses the window if it is showing. Destroying that activity
 * unregisters, destroys the window and drops both references. Events from other activities fail
 * the identity checks and are ignored.
 */
package webview;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

public final class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    public Activity activity;
    public FloatWindowBuilder host;

    public ActivityLifecycleObserver(FloatWindowBuilder host, Activity activity) {
        this.activity = activity;
        this.host = host;
    }

    public void register() {
        if (activity == null) {
            return;
        }

        // From API 29 an activity can take its own callbacks; older versions only offer the
        // application-wide registration, which reports every activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(this);
        } else {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public void unregister() {
        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.unregisterActivityLifecycleCallbacks(this);
        } else {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Dismissing while finishing removes the window before the activity goes away; a pause
        // that is not finishing leaves the window shown.
        if (this.activity == activity && activity.isFinishing() && host != null && host.isShowing()) {
            host.dismiss();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity != activity) {
            return;
        }

        // Runs before the field is cleared, because unregister returns early once activity is
        // null.
        unregister();
        this.activity = null;

        if (host == null) {
            return;
        }

        host.destroy();

        this.host = null;
    }
}
