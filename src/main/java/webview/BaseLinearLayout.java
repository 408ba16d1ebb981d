/*
 * Abstract LinearLayout base exposing only the single-context constructor.
 */
package webview;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BaseLinearLayout extends LinearLayout {
    public BaseLinearLayout(Context context) {
        super(context);
    }
}
