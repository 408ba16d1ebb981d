/*
 * Adapts the fragment into a (ViewGroup) -> View factory that builds the action bar inside the
 * given container.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.view.View
import android.view.ViewGroup

internal class ActionBarViewFactory(
    private val fragment: DefaultWebViewFragment
) : (ViewGroup) -> View {

    override fun invoke(container: ViewGroup): View {
        return fragment.buildActionBarView(container)
    }
}
