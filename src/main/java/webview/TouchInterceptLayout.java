/*
 * FrameLayout whose touch listener sees each event before its children do: a listener returning
 * true consumes the event, and otherwise normal dispatch runs.
 */
package webview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class TouchInterceptLayout extends FrameLayout {
    public TouchInterceptLayout(Context context) {
        super(context);
    }

    @Override
    public FrameLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params wrap their content.
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public View.OnTouchListener touchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null && touchListener.onTouch(this, ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stored instead of passed to super, so View's built-in listener path stays unset and the
     * listener runs only from dispatchTouchEvent, ahead of child dispatch.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }
}
