/*
 * Sizes the animated sheet container. Each measure pass recomputes the offsetY animation property
 * from the available height and screen shape. It then forces exact width and height specs from the
 * fragment's fullscreen, expanded, bottom-sheet, nav bar and inset flags. Layout requests are
 * dropped while the fragment's isLayoutBlocked flag is set.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.content.Context
import android.view.View
import webview.AnimationProperties
import webview.DisplayUtils
import webview.ViewDimensions

internal class OffsetAnimationView(
    private val context: Context,
    private val fragment: DefaultWebViewFragment
) : AnimationProperties(context) {


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val totalHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        // Tablets and portrait-shaped screens offset by two fifths of the height, landscape by
        // height/3.5; e.g. height 1000 gives 400 (1000/5*2) or 285.
        val offset = if (DisplayUtils.isTablet(context) || DisplayUtils.getScreenSize().x <= DisplayUtils.getScreenSize().y) {
            totalHeight / 5 * 2
        } else {
            (totalHeight / 3.5f).toInt()
        }
        val offsetY = if (offset < 0) 0 else offset

        // offsetY is written only when its whole-pixel value changes, and the write is skipped
        // while isUpdating is already true; the flag is raised around the write.
        if (this.offsetY.toInt() != offsetY) {
            if (!fragment.isUpdating) {
                fragment.isUpdating = true

                this.offsetY = offsetY.toFloat()

                fragment.isUpdating = false
            }
        }


        val newWidthMeasureSpec = if (DisplayUtils.isTablet(context) && !DisplayUtils.isLoaded() && !DisplayUtils.isSmallScreen())
            View.MeasureSpec.makeMeasureSpec(
                (DisplayUtils.getScreenSize().x.coerceAtMost(DisplayUtils.getScreenSize().y) * 0.8f).toInt(),
                View.MeasureSpec.EXACTLY)
        else widthMeasureSpec

        // In full screen the incoming spec is reused as the size of an exact spec
        val newHeight =
            if (fragment.isFullScreen) heightMeasureSpec
            else {
                // fullSheetHeight also drops the action bar; both heights add the status bar and
                // subtract the nav bar and bottom inset only when flagged, e.g. 2000 - 150 + 60 =
                // 1910.
                val fullSheetHeight =
                    View.MeasureSpec.getSize(heightMeasureSpec) - ViewDimensions.getActionBarHeight(context) -
                            (if (fragment.hasNavBar) DisplayUtils.getCachedNavBarHeight() else 0) +
                            DisplayUtils.getStatusBarHeight() -
                        (if (fragment.hasBottomInset) fragment.bottomInset else 0)
                val sheetHeight =
                    View.MeasureSpec.getSize(heightMeasureSpec) -
                            (if (fragment.hasNavBar) DisplayUtils.getCachedNavBarHeight() else 0) +
                            DisplayUtils.getStatusBarHeight() -
                        (if (fragment.hasBottomInset) fragment.bottomInset else 0)

                // Bottom sheets and collapsed sheets use sheetHeight; only an expanded
                // non-bottom-sheet uses fullSheetHeight.
                if (fragment.isBottomSheet || !fragment.isExpanded)
                    sheetHeight
                else fullSheetHeight
            }

        super.onMeasure(
            newWidthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                newHeight,
                View.MeasureSpec.EXACTLY
            )
        )
    }

    override fun requestLayout() {
        if (fragment.isLayoutBlocked) return

        super.requestLayout()
    }
}
