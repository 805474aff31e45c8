/*
 * Builds a second-level screen. onCreate sets a fixed layout, creates a BillingManager that serves
 * as the PermissionHandler, and reads top arguments from the launching intent. It then sets up the
 * action bar and places the subclass's content fragment into flContent, tagged with its class
 * name. findFragmentByClass and ensureFragment look fragments up by that same tag, so a fragment
 * added here can be found again after recreation. The media player and progress helpers share
 * views found once through getCachedView. onDestroy releases the handler and the media player
 * before calling the superclass.
 */
package com.zenratra.battleme.v2.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.ui.view.MediaPlayerViewWhite
import unnamed.BillingManager
import unnamed.MediaPlayerViewHost
import unnamed.PermissionHandler
import unnamed.UiUtils

/**
 * Base Activity that is second in activity stack from the main page
 */
abstract class BaseSecondLevelActivity : BaseActivity(), MediaPlayerViewHost, PermissionHandler.Factory {

    /**
     * Starts empty and is replaced by loadTopArgs in onCreate, so it only holds the launching
     * intent's arguments from then on.
     */
    var topArgs: Bundle = Bundle()
        private set

    /**
     * Created lazily on the first getCachedView call and kept for the activity's whole life.
     */
    private var viewCache: MutableMap<Int, View?>? = null

    /**
     * Helper that handles activity results and is released in onDestroy
     */
    private var helper: PermissionHandler? = null

    /**
     * When false, onCreate hides the action bar but still sets its title and home icon.
     */
    open val isBackEnabled2: Boolean = true

    /**
     * Second level fragment with content. Do not create top level tabs fragment here!
     */
    @NonNull
    abstract fun createContentFragment2(): BaseFragment

    /**
     * Screen title that is shown in action bar
     */
    @NonNull
    abstract fun getScreenTitle(): String?

    /**
     * Icon that will be shown in action bar.
     */
    @DrawableRes
    open fun getHomeIcon(): Int = R.drawable.ic_menu_back

    /**
     * Returning false makes onCreate skip creating and adding the content fragment; ensureFragment
     * can add it later.
     */
    open fun shouldAddFragment(): Boolean = true

    /**
     * Only request code 10001 goes to the handler first, and the superclass sees it only if the
     * handler returns false; all other codes go straight to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10001) {
            helper?.let {
                if (!it.onActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_base_second_level)

        // The handler is created before the content fragment is added below, so create() already
        // returns it while the fragment sets up.
        helper = BillingManager().apply {
            initialize(this@BaseSecondLevelActivity, null)
        }

        // Runs before createContentFragment2 so subclasses can read topArgs when building the
        // fragment.
        loadTopArgs()

        supportActionBar?.run {
            if (!isBackEnabled2) {
                hide()
            }

            // A home icon of 0 turns the up button off.
            setDisplayHomeAsUpEnabled(getHomeIcon() != 0)
            setTitle(getScreenTitle())
            setHomeAsUpIndicator(getHomeIcon())
        }

        if (shouldAddFragment()) {
            val newFragment = createContentFragment2()
            // On a fresh start the fragment is always added; after recreation it is added only
            // when no fragment with its class-name tag survived, which avoids a duplicate. A new
            // instance is created either way.
            if (savedInstanceState == null || findFragmentByClass(newFragment::class.java) == null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.flContent, newFragment, newFragment::class.java.name)
                // Allows the commit even after state is saved, at the price of this change not
                // being restored.
                transaction.commitAllowingStateLoss()
            }
        }

        (getCachedView(R.id.viewMediaPlayer) as MediaPlayerViewWhite).registerListener()

        // Subclass hook, run after the fragment transaction is committed (not necessarily
        // executed) and the player listener is registered.
        onContentReady()
    }

    override fun onDestroy() {
        // Clearing the field makes create() return null from here on.
        helper?.destroy()
        helper = null

        releaseMediaPlayer()
        super.onDestroy()
    }

    open fun loadTopArgs() {
        // A missing intent and a missing extra both give an empty bundle.
        topArgs = intent?.getBundleExtra("EXTRA_FRAGMENT_TOP_ARGS") ?: Bundle()
    }

    /**
     * Finds only fragments tagged with their class name, as onCreate and ensureFragment do;
     * returns null if the tagged fragment is not a BaseFragment.
     */
    fun findFragmentByClass(fragmentClazz: Class<out BaseFragment>): BaseFragment? {
        return supportFragmentManager.findFragmentByTag(fragmentClazz.name) as? BaseFragment
    }

    /**
     * Any exception thrown while replacing the fragment is caught and dropped.
     */
    fun ensureFragment() {
        with (createContentFragment2()) {
            if (findFragmentByClass(this::class.java) == null) {
                try {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.flContent, this, this::class.java.name)
                    transaction.commitAllowingStateLoss()
                } catch (e: Exception) {
                }
            }
        }
    }

    fun releaseMediaPlayer() {
        (getCachedView(R.id.viewMediaPlayer) as MediaPlayerViewWhite?)?.release()
    }

    fun setActionBarTitle(titleText: String) {
        supportActionBar?.setTitle(titleText)
    }

    /**
     * Returns the handler made in onCreate; it is null before onCreate and after onDestroy.
     */
    override fun create(): PermissionHandler? = helper

    override fun hideView(hidden: Boolean) {
        (getCachedView(R.id.viewMediaPlayer) as MediaPlayerViewWhite?)?.hideView(hidden)
    }

    @CallSuper
    open fun stopMediaPlayer() {
        (getCachedView(R.id.viewMediaPlayer) as MediaPlayerViewWhite?)?.showIfAllowed()
    }

    /**
     * Kotlin's getOrPut treats a stored null as absent, so an id that was not found is looked up
     * again on every call. A view that was found is reused for the rest of the activity's life.
     */
    override fun getCachedView(id: Int): View? {
        val cacheBuiltin = (viewCache ?: mutableMapOf<Int, View?>().also { viewCache = it })
        return cacheBuiltin.getOrPut(id) { findViewById<View>(id) }
    }

    /**
     * Does nothing once the activity is finishing or destroyed. Otherwise it runs at once on the
     * main thread or is posted to it. With no texts both labels are hidden. The first text goes to
     * the centre label; the second, if present and non-null, goes to the bottom label, which is
     * hidden otherwise. For example, showProgress("Loading") shows "Loading" in the centre and
     * hides the bottom label.
     */
    fun showProgress(vararg texts: String?) {
        if (isFinishing || isDestroyed) return

        val r = Runnable {
            getCachedView(R.id.includedProgress)?.let { view ->
                view.visibility = View.VISIBLE

                // Show/Hide texts
                if (texts.isEmpty()) {
                    view.findViewById<TextView?>(R.id.tvProgressTextCenter)?.visibility = View.GONE
                    view.findViewById<TextView?>(R.id.tvProgressTextBottom)?.visibility = View.GONE
                } else {
                    view.findViewById<TextView?>(R.id.tvProgressTextCenter)?.let {
                        it.visibility = View.VISIBLE
                        it.text = texts[0]
                    }
                    texts.getOrNull(1)?.let { bottomText ->
                        view.findViewById<TextView?>(R.id.tvProgressTextBottom)?.let {
                            it.visibility = View.VISIBLE
                            it.text = bottomText
                        } ?: run {
                            view.findViewById<TextView?>(R.id.tvProgressTextBottom)?.visibility = View.GONE
                        }
                    } ?: run {
                        view.findViewById<TextView?>(R.id.tvProgressTextBottom)?.visibility = View.GONE
                    }
                }
            }
        }

        if (UiUtils.isMainThread()) {
            r.run()
        } else {
            runOnUiThread(r)
        }
    }

    /**
     * Hides the overlay and the centre label, with the same thread handling as showProgress; the
     * bottom label's visibility is left for showProgress to reset.
     */
    fun hideProgress() {
        if (isFinishing || isDestroyed) return

        val r = Runnable {
            getCachedView(R.id.includedProgress)?.let { view ->
                view.visibility = View.GONE
                view.findViewById<TextView?>(R.id.tvProgressTextCenter)?.visibility = View.GONE
            }
        }

        if (UiUtils.isMainThread()) {
            r.run()
        } else {
            runOnUiThread(r)
        }
    }

    /**
     * Empty by default; called as the last step of onCreate.
     */
    open fun onContentReady() {}

    companion object IntentArgsHelper {
        /**
         * Stores b under the key that loadTopArgs reads, so call it before starting the activity.
         */
        fun putTopArgs(intent: Intent, b: Bundle?) {
            intent.putExtra("EXTRA_FRAGMENT_TOP_ARGS", b)
        }
    }
}
