/*
 * Tracks a floating window's anchor view on screen and moves the window by rewriting its
 * WindowManager layout params. attach must run first: it stores the host, makes this the anchor's
 * touch listener and, after the next layout pass, caches the visible display frame and the
 * anchor's screen location. Moves go through moveTo, which may clamp to the display cutout's safe
 * insets, and then setPosition, which updates the layout and refreshes the cached location.
 * animateToTarget keeps the window at the same relative spot when the visible frame changes size.
 */
package webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public abstract class ViewPositionTracker implements View.OnTouchListener {
    public View anchorView;
    /**
     * Size of the visible display frame, refreshed by updateVisibleFrame.
     */
    public int visibleHeight;
    public int visibleWidth;
    /**
     * Offset of the visible frame from the screen origin; subtracting it turns screen coordinates
     * into frame-relative ones.
     */
    public int insetTop;
    public int insetLeft;
    /**
     * Anchor's screen coordinates from the last updateAnchorLocation call.
     */
    public int anchorY;
    public int anchorX;
    public final Rect visibleFrame = new Rect();
    /**
     * When true, moveToDefault moves freely without cutout clamping.
     */
    public boolean enabled = true;
    public FloatWindowBuilder host;

    /**
     * Returns the cutout's safe insets as a Rect whose fields hold inset sizes, not coordinates.
     * Returns null below API 28 or when there is no window, no attached decor view or no cutout.
     */
    public static Rect getSafeAreaInsets(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null;

        View decorView = window != null ? window.getDecorView() : null;
        WindowInsets rootInsets = decorView != null ? decorView.getRootWindowInsets() : null;
        DisplayCutout cutout = rootInsets != null ? rootInsets.getDisplayCutout() : null;

        if (cutout == null) return null;

        int left = cutout.getSafeInsetLeft();
        int top = cutout.getSafeInsetTop();
        int right = cutout.getSafeInsetRight();
        int bottom = cutout.getSafeInsetBottom();
        return new Rect(left, top, right, bottom);
    }

    public void attach(FloatWindowBuilder host) {
        this.host = host;
        this.anchorView = host.getView();
        this.anchorView.setOnTouchListener(this);
        // Posted so the measurements run after layout, when the frame and the screen location are
        // meaningful.
        this.anchorView.post(() -> {
            updateVisibleFrame();
            updateAnchorLocation();
        });
    }

    public FloatWindowBuilder getHost() {
        return host;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getVisibleWidth() {
        return visibleWidth;
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    public int getHostWidth() {
        return host.getWidth();
    }

    public int getHostHeight() {
        return host.getHeight();
    }

    public int getInsetLeft() {
        return insetLeft;
    }

    public int getInsetTop() {
        return insetTop;
    }

    public int getAnchorX() {
        return anchorX;
    }

    public int getAnchorY() {
        return anchorY;
    }

    public void updateVisibleFrame() {
        View anchor = getAnchorView();
        if (anchor == null) return;

        Rect frame = visibleFrame;
        // Fills the reused rect in place with the window's visible area in screen coordinates, the
        // part not covered by system decorations.
        anchor.getWindowVisibleDisplayFrame(frame);

        int left = frame.left;
        int top = frame.top;
        int right = frame.right;
        int bottom = frame.bottom;

        // Example: frame (0, 63, 1080, 2274) gives width 1080, height 2211, insetLeft 0 and
        // insetTop 63.
        visibleWidth = right - left;
        visibleHeight = bottom - top;
        insetLeft = left;
        insetTop = top;
    }

    public void updateAnchorLocation() {
        View anchor = getAnchorView();
        if (anchor == null) return;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        anchorX = location[0];
        anchorY = location[1];
    }

    // Keeps the view at the same relative position of the visible frame after the next layout change.
    public void animateToTarget() {
        // When animation is not allowed, the cached frame and location are only refreshed after
        // 100 ms.
        long delay = 100L;
        boolean allowedAnim = isAnimationAllowed();

        if (!allowedAnim) {
            this.getHost().postDelayed(() -> {
                this.updateVisibleFrame();
                this.updateAnchorLocation();
            }, delay);

            return;
        }

        int width = getAnchorView().getWidth();
        int height = getAnchorView().getHeight();
        // Top-left corner of the anchor relative to the visible frame.
        int currentLeft = anchorX - insetLeft;
        int currentTop = anchorY - insetTop;

        // Each axis snaps to 0 or 1 when within one dp of an edge, and otherwise uses the center's
        // fraction of the frame. Example: visibleWidth 1000, width 200, currentLeft 300 gives (300
        // + 100) / 1000 = 0.4.
        float threshold = getTouchSlop();
        float targetXRatio;
        if (currentLeft <= threshold) {
            targetXRatio = 0.0f;
        } else {
            int rightGap = Math.abs(visibleWidth - (currentLeft + width));
            if (rightGap < threshold) {
                targetXRatio = 1.0f;
            } else {
                targetXRatio = (currentLeft + width / 2.0f) / visibleWidth;
            }
        }

        float targetYRatio;
        if (currentTop <= threshold) {
            targetYRatio = 0.0f;
        } else {
            int bottomGap = Math.abs(visibleHeight - (currentTop + height));
            if (bottomGap < threshold) {
                targetYRatio = 1.0f;
            } else {
                targetYRatio = (currentTop + height / 2.0f) / visibleHeight;
            }
        }

        View anchor = getAnchorView();
        if (anchor == null) return;

        // One-shot listener: it removes itself on the first layout change, then after 100 ms
        // re-reads the frame and places the center at the saved ratios.
        anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);

                view.postDelayed(() -> {
                    updateVisibleFrame();

                    float halfWidth = width / 2.0f;
                    float halfHeight = height / 2.0f;
                    // Example: new visibleWidth 2000, ratio 0.4 and width 200 give 800 - 100 =
                    // 700; a negative result is raised to 0. The width and height are the ones
                    // captured before the change.
                    int targetX = Math.max((int) (visibleWidth * targetXRatio - halfWidth), 0);
                    int targetY = Math.max((int) (visibleHeight * targetYRatio - halfHeight), 0);

                    moveToDefault(targetX, targetY);

                    // Posted so the cached location is read after the move has been laid out.
                    view.post(() -> refreshPosition());
                }, delay);
            }
        });
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onStart() {
    }

    public void onReset() {
    }

    public void onStop() {
    }

    public void refreshPosition() {
        updateVisibleFrame();
        updateAnchorLocation();
    }

    /**
     * A subclass returning false makes animateToTarget only refresh the cached values.
     */
    public boolean isAnimationAllowed() {
        return true;
    }

    /**
     * Passes enabled as the free-movement flag, so an enabled tracker is never clamped to the
     * cutout.
     */
    public void moveToDefault(float x, float y) {
        this.moveTo(x, y, isEnabled());
    }

    public void moveTo(float x, float y, boolean allowOffscreen) {
        moveToClamped((int) x, (int) y, allowOffscreen);
    }

    // Keeps the window clear of the display cutout unless free movement is allowed.
    public void moveToClamped(int x, int y, boolean free) {
        if (free) {
            setPosition(x, y);
            return;
        }

        Rect insets = getSafeInsets();
        if (insets == null) {
            setPosition(x, y);
            return;
        }

        // When every side has a nonzero safe inset, the position is applied as given.
        if (insets.left > 0 && insets.right > 0 && insets.top > 0 && insets.bottom > 0) {
            setPosition(x, y);
            return;
        }

        // The bounds use the host window's size, not the anchor view's.
        int width = host.getWidth();
        int height = host.getHeight();
        int maxX = getVisibleWidth();
        int maxY = getVisibleHeight();

        // Clamps x to [insets.left - insetLeft, visibleWidth - insets.right - width]. Example:
        // insets.right 100, visibleWidth 1080 and width 300 give a maximum of 680, so x 900
        // becomes 680. The lower bound is checked first.
        if (x < insets.left - getInsetLeft()) {
            x = insets.left - getInsetLeft();
        } else if (x > maxX - insets.right - width) {
            x = maxX - insets.right - width;
        }

        if (y < insets.top - getInsetTop()) {
            y = insets.top - getInsetTop();
        } else if (y > maxY - insets.bottom - height) {
            y = maxY - insets.bottom - height;
        }

        this.setPosition(x, y);
    }

    public void setPosition(int x, int y) {
        WindowManager.LayoutParams params = host.getLayoutParams();

        if (params == null) return;

        int expectedGravity = Gravity.TOP | Gravity.START;
        // Skips the update when the gravity and position already match, which avoids a needless
        // relayout.
        if (params.gravity == expectedGravity && params.x == x && params.y == y) return;

        params.x = x;
        params.y = y;
        // TOP|START gravity makes x and y offsets from the top-left corner.
        params.gravity = expectedGravity;
        host.updateViewLayout();

        updateAnchorLocation();
    }

    public Rect getSafeInsets() {
        Context context = host.getContext();
        // Only an Activity context yields a window here; any other context gets null and therefore
        // no clamping.
        if (!(context instanceof Activity)) return null;

        Window window = ((Activity) context).getWindow();
        if (window == null) return null;

        return getSafeAreaInsets(window);
    }

    public boolean hasMovedBeyondSlop(float startX, float endX, float startY, float endY) {
        float slop = getTouchSlop();
        // True once either axis has moved at least one dp; the values are in pixels.
        return Math.abs(startX - endX) >= slop || Math.abs(startY - endY) >= slop;
    }

    public float getTouchSlop() {
        // One dp in pixels from the system display metrics, for example 3 at density 3.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, Resources.getSystem().getDisplayMetrics());
    }
}
