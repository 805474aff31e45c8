/*
 * Shows a one-off bottom sheet announcing new content, and fetches that content beforehand.
 * fetchAndShow asks the server for an entry, keyed by app version plus build number and by the
 * last shown id. It preloads the entry's start and detail images through Picasso targets held in
 * companion fields, and records each image's pixel size in the shared loadedDimens list. When no
 * target is left pending, the listener gets the entry with those sizes, ready for newInstance. The
 * dialog sizes its two image views by those ratios, saves the entry's id, and swaps from the start
 * view to the detail view when more is asked for.
 */
package com.zenratra.battleme.section.main.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.dialog.BillingBottomDialogFragment
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.WhatsNewResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import kotlinx.android.synthetic.main.dialog_fragment_whats_new.*
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.AppPrefs
import unnamed.DeepLinkHelper
import unnamed.DeviceUtil
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import unnamed.Logger
import unnamed.NavigationHelper
import unnamed.UserSession

/**
 * Must be built through newInstance, since the item argument is required.
 */
class WhatsNewDialogFragment : BillingBottomDialogFragment() {

    /**
     * On show, sets the peek height to the sheet's measured height, so the sheet opens at the full
     * height of its content rather than a partial peek.
     */
    private object BottomSheetShowListener : DialogInterface.OnShowListener {
        override fun onShow(d: DialogInterface?) {
            val bottomSheet = (d as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.peekHeight = bottomSheet.height
        }
    }

    /**
     * Created and installed only on the first showMore, so repeated taps don't register it again.
     */
    private var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    /**
     * Read on first access; the non-null cast throws if the arguments lack ARG_ITEM.
     */
    private val item: WhatsNewResponse by lazy {
        arguments?.getParcelable<WhatsNewResponse>(ARG_ITEM) as WhatsNewResponse
    }

    /**
     * Pixel width and height of the start image, or null when none was passed; the safe cast also
     * yields null for any other stored type.
     */
    private val dimen1: Pair<Int, Int>? by lazy {
        arguments?.getSerializable(ARG_DIMEN_1) as? Pair<Int, Int>
    }

    private val dimen2: Pair<Int, Int>? by lazy {
        arguments?.getSerializable(ARG_DIMEN_2) as? Pair<Int, Int>
    }

    private fun createBottomSheetCallback() = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Keeps the synthetic view lookups from running once the fragment is detached.
            if (isAdded.not()) return
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    containerCollapsed.alpha = 0f
                    containerExpanded.alpha = 1f
                }
                // Swiping the sheet away closes the dialog; dismissAllowingStateLoss does not
                // throw if state was already saved.
                BottomSheetBehavior.STATE_HIDDEN -> {
                    dismissAllowingStateLoss()
                }
            }
        }

        override fun onSlide(bottomSheet: View, newState: Float) {
            if (isAdded.not()) return
            // Only ever raises the detail view's alpha: offsets 0.3 then 0.6 set it to 0.3 then
            // 0.6, while a later 0.4 is ignored.
            if (newState > containerExpanded.alpha) {
                containerCollapsed.alpha = 1 - newState
                containerExpanded.alpha = newState
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogFromBottomTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_fragment_whats_new, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the shared targets, which hold the listener and the item.
        startTarget = null
        detailTarget = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContent()
        // The next fetch sends this id, so the entry is not offered again.
        AppPrefs.getInstance().putInt(SP_KEY_LAST_SHOWN_ID, item.id)
    }

    private fun bindContent() {
        dialog?.setOnShowListener(BottomSheetShowListener)
        // The ratios set below come from the preloaded pixel sizes, so a 1080x720 start image
        // gives "W,1080:720"; a missing size falls back to 1:1 for the start image and 2:3 for the
        // detail image.
        Logger.log("1 ${dimen1?.first}x${dimen1?.second}")
        Logger.log("2 ${dimen2?.first}x${dimen2?.second}")
        (ivBackground1.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "W,${dimen1?.first ?: 1}:${dimen1?.second ?: 1}"
        (ivBackground2.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "W,${dimen2?.first ?: 2}:${dimen2?.second ?: 3}"

        // fit() makes Picasso wait until the view is measured; skipMemoryCache keeps these images
        // out of the memory cache.
        Picasso.with(activity)
                .load(item.startImg)
                .fit().centerCrop()
                .skipMemoryCache()
                .into(ivBackground1)

        tvShowMore.text = item.startButtonText
        tvGo.text = item.detailButtonText
        tvExtra.text = item.detailText

        tvShowMore.setOnClickListener {
            showMore()
        }
        tvGo.setOnClickListener {
            go()
        }

        // The detail image loads up front rather than in showMore.
        Picasso.with(activity)
                .load(item.detailImg)
                .fit().centerCrop()
                .skipMemoryCache()
                .into(ivBackground2)
    }

    /**
     * With no detail image there is nothing to expand to, so this button acts like the go button.
     */
    private fun showMore() {
        if (item.detailImg == null) {
            go()
            return
        }

        // Returns quietly if the dialog or its sheet view is absent.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout ?: return
        val behavior = BottomSheetBehavior.from(bottomSheet)

        if (bottomSheetCallback == null) {
            bottomSheetCallback = createBottomSheetCallback()
            behavior.setBottomSheetCallback(bottomSheetCallback)
        }

        // The detail view starts transparent and the start view leaves the layout; the callback
        // then fades the detail view in as the sheet slides.
        containerExpanded.alpha = 0f
        containerExpanded.isVisible = true
        containerCollapsed.isGone = true

        // With skipCollapsed set and a hideable sheet, a downward drag hides the sheet instead of
        // stopping at the peek height, and the callback turns that into a dismissal.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    /**
     * Logged-out users are sent to sign in and the dialog stays open.
     */
    private fun go() {
        if (!UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(activity)
            return
        }
        // The deep link is handled first; the dialog is then dismissed only if the fragment is
        // still attached.
        val deepLinkPath = item.deepLinkPath
        if (deepLinkPath != null) {
            activity?.let { currentActivity ->
                DeepLinkHelper.handleDeepLink(currentActivity, deepLinkPath)
                if (isAdded) {
                    dismissAllowingStateLoss()
                }
            }
            return
        }
        dismissAllowingStateLoss()
    }

    /**
     * Called once per fetch after all image loads settle; a size is null when that image was
     * absent and 0x0 when its load failed.
     */
    interface OnReadyToShowDialogListener {
        fun onReady(item: WhatsNewResponse, dimen1: Pair<Int, Int>?, dimen2: Pair<Int, Int>?)
    }

    companion object {
        /**
         * A null value means the image is absent or its load has finished, which notifyIfReady
         * relies on.
         */
        var startTarget: Target? = null
        var detailTarget: Target? = null
        /**
         * Holds sizes in the order start, then detail; both targets fill it and it is cleared
         * after each notification.
         */
        val loadedDimens = ArrayList<Pair<Int, Int>>()

        /**
         * Only the first two sizes are kept; missing ones are stored as null.
         */
        fun newInstance(item: WhatsNewResponse, vararg dimens: Pair<Int, Int>?): WhatsNewDialogFragment {
            val fragment = WhatsNewDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_ITEM, item)
                putSerializable(ARG_DIMEN_1, dimens.getOrNull(0))
                putSerializable(ARG_DIMEN_2, dimens.getOrNull(1))
            }
            return fragment
        }

        fun fetchAndShow(context: Context, onReadyToShowDialogListener: OnReadyToShowDialogListener) {
            val key = "${DeviceUtil.getAppVersion()}${DeviceUtil.getBuildNumber()}"
            val lastShownId = AppPrefs.getInstance().getInt(SP_KEY_LAST_SHOWN_ID, -1)
            // A negative stored id, including the -1 default when nothing was shown yet, is sent
            // as null.
            WebApiManager.getApi().getWhatsNew(if (lastShownId >= 0) lastShownId else null, key, object : ApiCallback<WhatsNewResponse>() {
                override fun onSuccess2(item: WhatsNewResponse?, response: Response) {
                    // Both targets are assigned before either load starts, so the first load to
                    // finish still sees the other one pending; an entry with neither image creates
                    // no targets and the listener is never called.
                    item?.let {
                        startTarget = if (it.startImg?.isNotEmpty() == true) {
                            newTarget(0, onReadyToShowDialogListener, it)
                        } else {
                            null
                        }

                        detailTarget = if (it.detailImg?.isNotEmpty() == true) {
                            newTarget(1, onReadyToShowDialogListener, it)
                        } else {
                            null
                        }

                        startTarget?.let {
                            Picasso
                                    .with(context)
                                    .load(item.startImg)
                                    .into(it)
                        }

                        detailTarget?.let {
                            Picasso
                                    .with(context)
                                    .load(item.detailImg)
                                    .into(it)
                        }
                    }
                }

                // On error no dialog is offered for this fetch.
                override fun onError(errorResponse: ErrorResponse?, retrofitError: RetrofitError?) {
                    // no-op
                }
            })
        }

        private fun newTarget(index: Int, listener: OnReadyToShowDialogListener, item: WhatsNewResponse): Target {
            return ImageLoadTarget(index, listener, item)
        }

        /**
         * Records one image's outcome under its index, 0 for start and 1 for detail, then clears
         * its own companion field.
         */
        private class ImageLoadTarget(
                private val index: Int,
                private val listener: OnReadyToShowDialogListener,
                private val item: WhatsNewResponse
        ) : Target {

            override fun onBitmapFailed(errorDrawable: Drawable?) {
                // Inserting at min(size, index) keeps start before detail in any finishing order:
                // detail first goes to position 0 of an empty list, then start goes to min(1, 0) =
                // 0, giving [start, detail]. A failure records 0x0.
                loadedDimens.add(minOf(loadedDimens.size, index), 0 to 0)
                if (this.index == 0) {
                    startTarget = null
                } else {
                    detailTarget = null
                }
                notifyIfReady()
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                // no-op
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                // Same insertion as a failure, using the bitmap's real size; a null bitmap also
                // gives 0x0.
                loadedDimens.add(minOf(loadedDimens.size, index), (bitmap?.width ?: 0) to (bitmap?.height ?: 0))
                if (this.index == 0) {
                    startTarget = null
                } else {
                    detailTarget = null
                }
                notifyIfReady()
            }

            /**
             * Fires once no target is still loading (each load records its size), then
             * empties the shared list for the next fetch.
             */
            private fun notifyIfReady() {
                // Counts the targets still pending.
                var count = 0
                startTarget?.let {
                    count++
                }
                detailTarget?.let {
                    count++
                }
                if (count == 0) {
                    // With no start image the list holds only the detail size, at position 0, so
                    // it becomes the second size and the first is null.
                    val hasStart = item.startImg?.isNotEmpty() == true
                    listener.onReady(item, if (hasStart) loadedDimens.getOrNull(0) else null,
                            if (hasStart) loadedDimens.getOrNull(1) else loadedDimens.getOrNull(0))
                    loadedDimens.clear()
                }
            }
        }

        private const val ARG_ITEM = "ARG_ITEM"
        private const val ARG_DIMEN_1 = "ARG_DIMEN_1"
        private const val ARG_DIMEN_2 = "ARG_DIMEN_2"
        /**
         * Holds the id of the last entry shown, read by fetchAndShow.
         */
        private const val SP_KEY_LAST_SHOWN_ID = "SP_KEY_LAST_SHOWN_ID"
    }
}
