/*
 * Shows one mini app as a FrameLayout that is also its own LifecycleOwner, stacking a sheet of
 * action bar, constrained web view and progress overlays under an OffsetAnimationView that slides
 * it. Construction sets up the shared display helpers and the back key. prepare starts one of
 * three loading paths (DApp launch URL, given app info, or info fetched first), and show resumes
 * the lifecycle and starts the slide-in. Every close funnels into hideAndDestroy, guarded by the
 * closing flag: it animates out, then destroy removes the view, releases the web view, cancels
 * scopeContext, marks the lifecycle DESTROYED (which cancels lifecycleScope work), runs stored
 * callbacks and finally onDismiss. The host app is reached through appDelegate for menus, sharing,
 * schemes and minimizing.
 */
package io.miniapp.core.openplatform.miniapp.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import io.miniapp.core.R
import io.miniapp.core.openplatform.common.apis.data.AppInviteDto
import io.miniapp.core.openplatform.common.apis.data.AppSettings
import io.miniapp.core.openplatform.common.apis.data.MiniAppDto
import io.miniapp.core.openplatform.miniapp.IMiniApp
import io.miniapp.core.openplatform.miniapp.IResourcesProvider
import io.miniapp.core.openplatform.miniapp.MiniAppServiceImpl
import io.miniapp.core.openplatform.miniapp.ShareDto
import io.miniapp.core.openplatform.miniapp.WebAppParameters
import io.miniapp.core.openplatform.miniapp.ui.proxy.WebAppEventProxy
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import webview.ActionBarLayout
import webview.BridgeApi
import webview.ContextHelper
import webview.DisplayUtils
import webview.MenusBottomSheetBinding
import webview.MiniAppFloatWindow
import webview.ProxyProvider
import webview.UrlHandler
import webview.ViewDimensions
import webview.WebAppBridgeHandler
import webview.WebViewReleaser
import kotlin.coroutines.CoroutineContext

/**
 * The mini app view: it loads the app's info, asks the server for the launch URL and shows the
 * page, sliding in when shown and out when closed. [onDismiss] runs once it is gone.
 */
class DefaultWebViewFragment(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    val webAppParameters: WebAppParameters,
    parent: ViewGroup?,
    val resourcesProvider: IResourcesProvider,
    private val onDismiss: () -> Unit,
) : FrameLayout(context), IMiniApp, LifecycleOwner {

    /**
     * The host's owner, kept apart from this view's own lifecycleRegistry.
     */
    val owner: LifecycleOwner = lifecycleOwner
    /**
     * Null means the view lives in a dialog; this decides windowRoot and which listener
     * closeAnimated attaches.
     */
    private val hostParent: ViewGroup? = parent
    /**
     * Drives lifecycleScope: CREATED in init, RESUMED in show, DESTROYED in destroy, which cancels
     * any coroutine launched there.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Cancelled in destroy, together with the lifecycle.
     */
    internal val scopeContext: CoroutineContext = SupervisorJob()
    /**
     * Built on first access, so constructing the view makes no repository.
     */
    internal val miniAppRepository: BridgeApi by lazy(MiniAppRepositoryInitializer)
    /**
     * Used by runOnUi to move work posted from other threads onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Overwritten in prepare by the given dto's id. A non-blank id makes loadApplicationInfo look
     * the app up by id rather than by name and bot.
     */
    var miniAppId: String? = webAppParameters.miniAppId
    /**
     * Once set, loadApplicationInfo hands it back without a server call.
     */
    var miniAppDto: MiniAppDto? = null
    val shareInfo: MiniAppDto? get() = miniAppDto
    var appSettings: AppSettings? = null

    var isLoaded = false
    var canGoBack = false
    var isFullScreen = false
    /**
     * Starts from the launch parameters' autoExpand.
     */
    var isExpanded = webAppParameters.autoExpand
    var isUpdating = false
    var isLayoutBlocked = false
    var isSwipeEnabled = true
    var backgroundValue = Color.WHITE
    var customView: View? = null
    /**
     * Set by setupClosingBehavior. While true, requestDismiss refuses every non-forced close.
     */
    private var closingConfirmation = false
    /**
     * Set once and never cleared, so a second hideAndDestroy is ignored.
     */
    private var closing = false
    /**
     * Filled by requestDismiss and run in destroy before onDismiss.
     */
    private val dismissCallbacks = mutableListOf<() -> Unit>()

    /** Asks before closing when the page set a closing confirmation; one dialog, so asking twice shows it once. */
    private val closeConfirmation by lazy {
        // The positive button passes force = true, so it gets past closingConfirmation, which
        // would otherwise refuse the close again.
        AlertDialog.Builder(context)
            .setTitle(resourcesProvider.getString("dialog_close_title"))
            .setMessage(resourcesProvider.getString("dialog_close_message"))
            .setPositiveButton(resourcesProvider.getString("action_close")) { _, _ -> requestDismiss(true, true, false, null) }
            .setNegativeButton(resourcesProvider.getString("action_cancel"), null)
            .create()
    }

    var eventHandle: WebAppBridgeHandler? = null
    var proxyProvider: ProxyProvider? = null
    internal var eventProxy: WebAppEventProxy? = null

    /**
     * Its callback reports a stable viewport height to the page.
     */
    val constrainedWebView = ConstrainedWebView(context, resourcesProvider) { invalidateViewPortHeight(true) }
    internal val uiHelper: ViewDimensions get() = constrainedWebView
    /**
     * The view whose translationY show and closeAnimated animate; init makes the sheet its target.
     */
    internal val animatedView = OffsetAnimationView(context, this)
    private val sheet = FrameLayout(context)
    val webViewLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val progressBarLayout = FrameLayout(context)
    var progressView: MarginedProgressView? = MarginedProgressView(context, resourcesProvider)
    private val loadProgressView = ScaledProgressView(context, resourcesProvider)
    /**
     * Cancelled at the start of closeAnimated, so a running spring does not overlap the slide-out.
     */
    internal var springAnimation: SpringAnimation? = null
    private val container: FragmentWebViewContainer
    private val actionBar: View

    /**
     * The initializer writes the field directly, so the setter, which needs actionBar, runs only
     * on later assignments.
     */
    var showHead = true
        set(value) {
            field = value
            actionBar.isVisible = value
        }

    val hasNavBar: Boolean get() = DisplayUtils.getCachedNavBarHeight() > 0
    val bottomInset: Int get() = DisplayUtils.getBottomInset(this)
    val hasBottomInset: Boolean get() = bottomInset > 0
    val isBottomSheet: Boolean get() = !webAppParameters.useModalStyle
    val isAnimationDisabled: Boolean get() = !ValueAnimator.areAnimatorsEnabled()
    /**
     * Falls back to white when the theme has no String under bg_color; Color.parseColor throws on
     * a malformed string.
     */
    val windowBackgroundColor: Int
        get() = Color.parseColor(resourcesProvider.themes["bg_color"] as? String ?: "#ffffff")

    init {
        // Runs first, because the container and the action bar built below use the resource
        // provider and the DisplayUtils metrics and insets.
        DefaultResourcesProvider.init(context)
        DisplayUtils.setContext(context.applicationContext, true)
        DisplayUtils.updateDisplayMetrics(context, null)
        DisplayUtils.updateInsets(context, false)
        container = FragmentWebViewContainer(context, this)
        actionBar = ActionBarViewFactory(this)(webViewLayout)
        webViewLayout.addView(actionBar)
        // A height of 0 with weight 1 gives the web view all the height left under the action bar.
        webViewLayout.addView(constrainedWebView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        progressBarLayout.addView(progressView, LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        progressBarLayout.addView(loadProgressView, LayoutParams(MATCH_PARENT, DisplayUtils.toPixelsInt(3)))
        sheet.addView(webViewLayout, MATCH_PARENT, MATCH_PARENT)
        // Added after webViewLayout, so the progress overlays draw above the page.
        sheet.addView(progressBarLayout, MATCH_PARENT, MATCH_PARENT)
        addView(sheet, MATCH_PARENT, MATCH_PARENT)
        // Added last, above the sheet.
        addView(animatedView, MATCH_PARENT, MATCH_PARENT)
        animatedView.target = sheet
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        // The activity's back key, while the view is shown.
        (ContextHelper.INSTANCE.findActivity(context) as? OnBackPressedDispatcherOwner)?.onBackPressedDispatcher
            ?.addCallback(this) { BackComponentClickAction(this@DefaultWebViewFragment)() }
    }

    /** Puts the web view in place and starts loading: the DApp, or the app's info then its page. */
    fun prepare() {
        // Passes false: no page is loaded yet.
        container.attachWebView(false)
        val dto = webAppParameters.miniAppDto
        when {
            // A DApp takes this path even when a dto is also given.
            webAppParameters.isDApp -> loadDApp()
            dto != null -> {
                miniAppId = dto.id
                miniAppDto = dto
                requestLaunchUrl()
            }
            else -> loadApplicationInfo(true) { updateTitle() }
        }
    }

    /** Shows the view, sliding it in. */
    fun show() {
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        isVisible = true
        // Starts the view one screen height down, off the bottom, and onShowLayoutChange runs from
        // there.
        animatedView.translationY = resources.displayMetrics.heightPixels.toFloat()
        onShowLayoutChange()
    }

    /**
     * The app's info, from the view when it has it, else from the server by id, or by bot and
     * name. With [reportError] a failure goes to the error callback and code 460 closes the view.
     */
    fun loadApplicationInfo(reportError: Boolean = false, callback: (MiniAppDto?) -> Unit) {
        val dto = miniAppDto
        if (dto != null) {
            // Launched rather than called directly, so the callback is delivered asynchronously on
            // both paths.
            lifecycleScope.launch(block = deliverMiniAppDto(callback, dto))
            return
        }
        lifecycleScope.launch {
            val appId = miniAppId
            // A blank id falls back to a lookup by name and bot, where botId wins over botName and
            // missing values become "".
            val info = if (!appId.isNullOrBlank()) miniAppRepository.requestMiniApp(appId)
            else miniAppRepository.requestMiniApp(
                webAppParameters.miniAppName ?: "", webAppParameters.botId ?: webAppParameters.botName ?: ""
            )
            // With reportError the failure handler reports the error; without it a fallback
            // handler answers the callback.
            info.catch(if (reportError) miniAppInfoError(this@DefaultWebViewFragment, callback) else miniAppInfoFallback(callback))
                .collect(MiniAppInfoCollector(this@DefaultWebViewFragment, callback))
        }
    }

    private fun loadDApp() {
        // Without a DApp record, the parameters' url (or "") is loaded directly, unforced.
        val dApp = webAppParameters.dAppDto ?: return setUrl(webAppParameters.url ?: "", false)
        lifecycleScope.launch {
            // A failure goes to collectorDAppLaunchUrlErrorHandler, and success loads the returned
            // redirectUrl.
            miniAppRepository.requestDAppLaunchUrl(dApp.url ?: "", dApp.id)
                .catch { collectorDAppLaunchUrlErrorHandler(it) }
                .collect(DAppLaunchUrlCollector(this@DefaultWebViewFragment))
        }
    }

    fun setUrl(url: String, force: Boolean) {
        // Loading the current URL again without force does nothing; force reloads it.
        if (!force && url == container.getLoadUrl()) return
        // The load bar starts at 0.3, and hideLoading completes it to 1.
        loadProgressView.setLoadProgressAnimated(0.3f)
        container.loadUrl(url)
    }

    fun showProgressBar(show: Boolean) {
        // Inverted: showing the bar means marking it not loaded.
        progressView?.setLoaded(!show)
    }

    fun setLoading(loading: Boolean) {
        progressBarLayout.isVisible = loading
    }

    fun hideLoading() {
        loadProgressView.setLoadProgressAnimated(1f)
        progressBarLayout.isVisible = false
    }

    override fun requestDismiss(
        force: Boolean,
        isSmoothClose: Boolean,
        fromFloatWindow: Boolean,
        onDismissed: (() -> Unit)?,
    ): Boolean {
        // The page asked to confirm closing: only a forced dismissal closes it.
        if (!force && closingConfirmation) return false
        // Stored even when a close is already under way; the earlier close's destroy still runs
        // it.
        onDismissed?.let { dismissCallbacks.add(it) }
        // isSmoothClose is passed as navigateUp, so it chooses between the slide-out and an
        // immediate close.
        hideAndDestroy(isSmoothClose, true)
        return true
    }

    /** Takes the web view back from the floating window and shows the view again. */
    override fun maximize() {
        // Reattaches the same web view instance that minimization handed to the floating window.
        constrainedWebView.webView = container.webView
        windowRoot.isVisible = true
        MiniAppServiceImpl.getInstance().appDelegate?.onMaximize(this)
    }

    /** Hides the view and shows its web view in the floating window over the activity. */
    fun minimization() {
        // With no activity to show the floating window over, nothing changes.
        val activity = ContextHelper.INSTANCE.findActivity(context) ?: return
        MiniAppFloatWindow.show(activity, this, container.webView, miniAppDto?.title, null, null)
        windowRoot.isVisible = false
        MiniAppServiceImpl.getInstance().appDelegate?.onMinimization(this)
    }

    /** What hides the view: the dialog's window in a dialog, else the view itself. */
    private val windowRoot: View get() = if (hostParent == null) rootView else this

    fun dismiss() = hideAndDestroy(true, true)

    /**
     * Closes the view, sliding it out when [navigateUp], then removes and destroys it; with
     * [sendCallback] onDismiss runs. A new launch waits until it is gone.
     */
    fun hideAndDestroy(navigateUp: Boolean, sendCallback: Boolean) = runOnUi {
        // Always runs on the main thread, so this check and the set below cannot interleave across
        // threads.
        if (closing) return@runOnUi
        closing = true
        // The function returned here is called after destroy, once the view is gone.
        val dismissed = MiniAppServiceImpl.getInstance().pendingDismissal()
        closeAnimated(navigateUp) {
            destroy(sendCallback)
            dismissed()
        }
    }

    private fun destroy(sendCallback: Boolean) {
        (this.parent as? ViewGroup)?.removeView(this)
        container.webView?.let { WebViewReleaser.add(it) }
        WebViewReleaser.release()
        scopeContext.cancel()
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        dismissCallbacks.forEach { it() }
        if (sendCallback) onDismiss()
    }

    fun closeAnimated(animated: Boolean, complete: () -> Unit) {
        springAnimation?.cancel()
        // With animators disabled system-wide, or unanimated, it completes at once.
        if (!animated || isAnimationDisabled) return complete()
        // In a dialog (no host parent) the dialog's window is hidden at the end.
        ObjectAnimator.ofFloat(animatedView, View.TRANSLATION_Y, height.toFloat()).setDuration(200).apply {
            // Without a host parent the RootVisibilityAnimatorListener is used, since the dialog's
            // window is what has to hide.
            addListener(if (hostParent == null) RootVisibilityAnimatorListener(false, this@DefaultWebViewFragment) else VisibilityAnimatorListener(false, this@DefaultWebViewFragment))
            // An animator also ends after a cancel, so complete still runs then.
            doOnEnd { complete() }
        }.start()
    }

    fun applyStaticLayout() {
        animatedView.translationY = 0f
    }

    fun runOnUi(block: () -> Unit) {
        // Inline on the main thread, otherwise posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /** Steps back in the page's history while it can; else asks to close and returns true. */
    fun goBack(): Boolean {
        val webView = container.webView
        // Both the view's canGoBack flag and the WebView's own history must allow the step.
        // defaultConfig clears the flag.
        if (canGoBack && webView?.canGoBack() == true) {
            webView.goBack()
            // Returns false after stepping back in history, and true when closing was requested
            // instead.
            return false
        }
        requestClose()
        return true
    }

    /** Closes the view; when the page set a closing confirmation, the user is asked first. */
    fun requestClose() {
        // A refused, unforced dismissal means the page wants confirmation, so the dialog asks the
        // user.
        if (!requestDismiss(false, true, false, null)) closeConfirmation.show()
    }

    /**
     * The host's builder returns layout params and a view; without a builder the default
     * ActionBarLayout is used.
     */
    fun buildActionBarView(container: ViewGroup): View =
        webAppParameters.actionBarBuilder?.invoke(ToolBarClickAction(this), ToolBarCloseAction(this))
            ?.let { (layoutParams, view) -> view.also { it.layoutParams = layoutParams } }
            ?: ActionBarLayout(resourcesProvider, container.context).apply {
                back = ToolBarCloseIfEnabledAction(this@DefaultWebViewFragment)
                // The bar spans the full width at the standard action bar height.
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, ViewDimensions.getActionBarHeight(context))
                val minimize = ToolBarMinimizeAction(this@DefaultWebViewFragment)
                val buttons = LinearLayout(context).apply {
                    addView(toolBarButton(R.id.actionMinimize, R.drawable.ic_action_minimize) { minimize() })
                    addView(toolBarButton(R.id.actionMore, R.drawable.ic_action_more, ToolBarViewClickAction(this@DefaultWebViewFragment)))
                }
                // Pinned to the end and centered vertically by the top and bottom constraints.
                addView(buttons, ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                })
            }

    private fun toolBarButton(id: Int, icon: Int, onClick: (View) -> Unit) = ImageButton(context).apply {
        this.id = id
        setImageResource(icon)
        setBackgroundColor(Color.TRANSPARENT)
        setOnClickListener(onClick)
    }

    fun handleToolBarClick(v: View) {
        onMenuPressed(v)
    }

    /** The host takes the more button when it answers true; else the menu sheet lists the menu types. */
    fun onMenuPressed(v: View?) {
        // A missing delegate or any answer other than true shows the library's own sheet.
        if (MiniAppServiceImpl.getInstance().appDelegate?.onMoreButtonClick(this, menuTypes) != true) showMenuSheet()
    }

    private fun showMenuSheet() {
        val dialog = Dialog(context)
        val binding = MenusBottomSheetBinding.inflate(LayoutInflater.from(context), null, false)
        // One tappable row per menu type, in menuTypes order. A tap dismisses the sheet before
        // acting.
        menuTypes.forEach { type ->
            binding.rootLayout.addView(TextView(context).apply {
                text = type
                setPadding(DisplayUtils.toPixelsInt(16), DisplayUtils.toPixelsInt(12), 0, DisplayUtils.toPixelsInt(12))
                setOnClickListener {
                    dialog.dismiss()
                    clickMenu(type)
                }
            })
        }
        dialog.setContentView(binding.root)
        dialog.show()
    }

    fun clickMenu(type: String) {
        // SHARE and RELOAD are handled here; the other types go to the delegate.
        if (type == "SHARE") return shareApp()
        if (type == "RELOAD") refresh() else MiniAppServiceImpl.getInstance().appDelegate?.onMenuButtonClick(this, type)
    }

    fun openLink(url: String, isInternal: Boolean) {
        // Tied to lifecycleScope, so it is dropped once the view is destroyed.
        lifecycleScope.launch { openUrl(url, isInternal) }
    }

    /** Lets the host open a link the mini app does not; true when it did. */
    suspend fun tryHandleOutOfScopeLink(url: String): Boolean =
        MiniAppServiceImpl.getInstance().appDelegate?.launchScheme(this, url) == true

    /** Lets the host open [url], of a scheme the view does not show, else opens it outside the app. */
    fun openScheme(url: String) {
        // Opened outside the app only when the delegate is missing or declines.
        lifecycleScope.launch { if (!tryHandleOutOfScopeLink(url)) UrlHandler.openExternal(context, url) }
    }

    /** Whether [uri] is off the host of the page the view loaded. */
    fun isExternalUri(uri: Uri?): Boolean = uri == null || uri.host != container.getLoadUrl()?.let { Uri.parse(it).host }

    /** This app's share card, from its info (loaded when the view has none); null when that fails. */
    override suspend fun getShareInfo(): ShareDto? = suspendCancellableCoroutine { ShareInfoCallback(this, it)() }

    /**
     * Shares this app: a short link for it from the server goes to the host's shareLink with its
     * title. A failed link request shares nothing.
     */
    private fun shareApp() {
        lifecycleScope.launch {
            val info = getShareInfo() ?: return@launch
            // A child of this launch collects the share-link flow; InviteJsonCollector receives
            // the continuation to resume, and a null result stops the share.
            val invite = suspendCancellableCoroutine<String?> { cont ->
                launch {
                    val links: Flow<AppInviteDto?> = miniAppRepository.generateShareLink(mapOf("app_id" to (info.id ?: "")))
                    links.catch { logInviteError(it) }.collect(InviteJsonCollector(cont))
                }
            } ?: return@launch
            // getString throws a JSONException when the invite has no short_url.
            val link = JSONObject(invite).getString("short_url")
            MiniAppServiceImpl.getInstance().appDelegate?.shareLink(this@DefaultWebViewFragment, link, info.title)
        }
    }

    /**
     * Packs the app's fields with the launch's startParam under the type "miniapp".
     */
    fun checkShareInfo(app: MiniAppDto): ShareDto? = ShareDto(
        "miniapp", app.id, app.identifier, app.title, app.url, app.description, app.iconUrl, app.bannerUrl,
        webAppParameters.startParam,
    )

    fun buildPermissionMessage(resources: Array<String>, hasFaceId: Boolean): String =
        resources.joinToString { it.substringAfterLast('.') }

    fun clearPendingState() {
        isUpdating = false
        isLayoutBlocked = false
    }

    fun defaultConfig() {
        isFullScreen = false
        // Goes through the setter, so the action bar is shown again.
        showHead = true
        canGoBack = false
    }

    fun setHeight(headColor: Int, fullSize: Boolean) {
        // Only the action bar's background changes.
        actionBar.setBackgroundColor(headColor)
    }

    /**
     * Only the default ActionBarLayout is affected, and only if it has a view with id actionShare.
     */
    fun setupBackButton(visible: Boolean) {
        (actionBar as? ActionBarLayout)?.findViewById<View>(R.id.actionShare)?.isVisible = visible
    }

    fun setupClosingBehavior(confirm: Boolean) {
        closingConfirmation = confirm
    }

    fun applyAppSettings(settings: AppSettings) {
        appSettings = settings
        // A null allowVerticalSwipe leaves the current swipe setting unchanged.
        settings.allowVerticalSwipe?.let { setSwipeEnabled(it, false) }
    }

    fun setSwipeEnabled(enabled: Boolean, lockHorizontal: Boolean) {
        isSwipeEnabled = enabled
    }

    /** Tells the page the height it has. */
    fun invalidateViewPortHeight(isStable: Boolean) {
        // The height goes out in dp: 1200 px at density 3 is sent as 400.0. isStable is true from
        // the web view's callback and false from updateViewPort.
        eventHandle?.sendEvent(
            "viewport_changed",
            JSONObject().put("height", constrainedWebView.height / resources.displayMetrics.density)
                .put("is_state_stable", isStable),
        )
    }

    fun updateViewPort() = invalidateViewPortHeight(false)

    fun refresh() {
        container.webView?.reload()
    }

    fun lockOrientation(locked: Boolean) {
        val activity = ContextHelper.INSTANCE.findActivity(context)
        // Locks or unlocks the activity's orientation through DisplayUtils.
        if (locked) DisplayUtils.lockOrientation(activity) else DisplayUtils.unlockOrientation(activity)
    }

    fun updateTitle() {
        // The app info's title wins, and the web page's title is used only without it.
        contentDescription = miniAppDto?.title ?: container.webView?.title
    }

    private companion object {
        /**
         * This order is the menu sheet's order and the list onMoreButtonClick receives.
         */
        val menuTypes = listOf("FEEDBACK", "PRIVACY", "RELOAD", "SHARE", "TERMS", "SHORTCUT")
    }
}
