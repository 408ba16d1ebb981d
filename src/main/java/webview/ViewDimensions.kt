/*
 * Frames the assigned web view at match-parent size and calls the callback after every size
 * change; assigning webView swaps the child, and getActionBarHeight only forwards to DisplayUtils.
 */
package webview

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import io.miniapp.core.openplatform.miniapp.IResourcesProvider

/**
 * Holds the web view at full size and calls [callback] when its size changes.
 */
open class ViewDimensions(
    context: Context,
    val provider: IResourcesProvider,
    private val callback: () -> Unit,
) : FrameLayout(context) {

    var webView: WebViewConfig? = null
        set(value) {
            field?.let { removeView(it) }
            field = value
            // A view that still has a parent cannot be added to another one, because addView would
            // throw, so the new view is first taken out of its old container.
            value?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        callback()
    }

    companion object {
        fun getActionBarHeight(context: Context): Int = DisplayUtils.getActionBarHeight(context)
    }
}
