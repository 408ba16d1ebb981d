/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper base contexts recursively.
 */
package webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class ContextHelper {
    public static final ContextHelper INSTANCE = new ContextHelper();

    public final Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Recursion stops at the first Activity, or returns null once the chain reaches a context
        // that is neither an Activity nor a wrapper.
        if (context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            return findActivity(base);
        }

        return null;
    }
}
