/*
 * Offers to push a feed item to the hot section, either as a bottom layout or a full layout
 * depending on the AutoShowType argument, with the layout variant for each taken from remote
 * config. Tapping the buy row queries inventory for one SKU. HotCheckCallback then starts a
 * purchase from an existing one or fetches a new one, and its listeners end in handleResult or
 * addToHot2, which posts an AddToHotRequest. Every outcome reaches the caller through a
 * ResultReceiver passed in the arguments, which OnDoneListener unpacks into onDone. The receiver
 * is read in onCreate and cleared in onDestroyView, so results that arrive after the view is gone
 * are dropped.
 */
package com.zenratra.battleme.section.hot

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.dialog.BaseDialogFragment
import com.zenratra.battleme.v2.base.dialog.BillingDialogFragment
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.rest.request.AddToHotRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import java.util.Locale
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.AnalyticsTracker
import unnamed.AppSettings
import unnamed.AutoShowType
import unnamed.BillingClient
import com.google.android.material.bottomsheet.BottomSheetDialog
import unnamed.DialogCallback
import unnamed.DialogHelper
import androidx.fragment.app.FragmentManager
import unnamed.Inventory
import unnamed.Logger
import unnamed.SkuDetailsManager
import unnamed.ProductType
import unnamed.PurchaseInfo
import unnamed.RemoteConfigManager
import unnamed.ResponseResult
import unnamed.SettingsManager
import unnamed.StateListener2
import unnamed.TextUtils2
import unnamed.UserSession

class SendToHotDialogFragment : BillingDialogFragment() {

    /**
     * Read on first use, not at creation, so a fragment built without the feed argument fails with
     * IllegalArgumentException only when feed is first touched, such as in the third feature row
     * or a buy tap.
     */
    private val feed by lazy {
        arguments?.getParcelable<Feed>(ARG_FEED_TO_SEND) ?: throw IllegalArgumentException("feed SendToHot is empty")
    }
    private val visualType by lazy {
        AutoShowType.fromString(arguments?.getString(ARG_VISUAL_TYPE))
    }
    /**
     * Both remote config values are read once per instance, so a config change while the dialog is
     * open does not switch the layout or the analytics labels partway through.
     */
    private val bottomLayoutType by lazy {
        RemoteConfigManager.SendToHotConfig.hotBottomType
    }
    private val fullLayoutType by lazy {
        RemoteConfigManager.SendToHotConfig.defaultTopType
    }
    /**
     * The Elvis covers a fragment with no arguments at all, which gives false.
     */
    private val isAfterUpload by lazy {
        arguments?.getBoolean(ARG_AFTER_UPLOAD, false)?: false
    }
    /**
     * Holds the progress bar found by bindViews; showTextInCenter reveals it and closeHostActivity
     * hides it again.
     */
    private var hintView: View? = null
    /**
     * Every send goes through resultReceiver?.run, so while this is null (before onCreate, after
     * onDestroyView, or with no listener) results are silently not delivered.
     */
    private var resultReceiver: ResultReceiver? = null

    private val isDefaultVisualType: Boolean
        get() = visualType == AutoShowType.DEFAULT

    /**
     * The text arguments are ignored; the override only shows the progress bar, and only while the
     * fragment is attached.
     */
    override fun showTextInCenter(vararg textInCenter: String?) {
        if (isAdded) hintView?.visibility = View.VISIBLE
    }

    private fun createBottomView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Layout resource is looked up by the configured type name
        val layoutId = resources.getIdentifier("dialog_send_to_hot_bottom_${bottomLayoutType.name.toLowerCase(Locale.ENGLISH)}", "layout", activity?.packageName)
        val contentView = inflater.inflate(layoutId, container, false)
        (contentView.findViewById<View>(R.id.arrowView) as? ImageView)?.run {
            setRoundedCorners(R.drawable.bg_send_to_hot_bottom_arrows_up)
        }
        (contentView.findViewById<View>(R.id.ivCancel) as? ImageView)?.run {
            val icon = R.drawable.ic_close_gold
            setImageResource(icon)
        }
        (contentView.findViewById<View>(R.id.tvFeatureFirst) as? TextView)?.run {
            val icon = R.drawable.ic_send_to_hot_feature_hot_feed
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        }
        (contentView.findViewById<View>(R.id.tvFeatureSecond) as? TextView)?.run {
            val feature = R.drawable.ic_send_to_hot_feature_views
            setCompoundDrawablesRelativeWithIntrinsicBounds(feature, 0, 0, 0)
        }

        (contentView.findViewById<View>(R.id.tvFeatureThird) as? TextView)?.run {
            val battle = feed as? Battle
            // The votes feature shows only for a Battle that is not finished and has public
            // results; a Photo or any other Feed hides it.
            if (battle == null || battle.isFinished || !battle.isPublicResults) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            val icon = R.drawable.ic_send_to_hot_feature_votes
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        }

        // Listeners and price are bound after the decoration, on the same inflated tree.
        bindViews(contentView)

        return contentView
    }

    private fun createFullView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Same naming scheme as the bottom layout, with the dialog_send_to_hot_full_ prefix and
        // the full-layout type from config.
        val layoutId = resources.getIdentifier("dialog_send_to_hot_full_${fullLayoutType.name.toLowerCase(Locale.ENGLISH)}", "layout", activity?.packageName)
        val contentView = inflater.inflate(layoutId, container, false)
        // Looked up without a safe call, so every full layout variant must contain ivBackground;
        // on API 21 and above its drawing is clipped to its outline.
        val background = contentView.findViewById<View>(R.id.ivBackground)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            background.clipToOutline = true
        }
        bindViews(contentView)
        return contentView
    }

    private fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The bottom layout keeps whatever params inflation gave it; the full layout falls back to
        // full width and wrapped height only when inflation left it with none, as happens with a
        // null container.
        val view =  if (isDefaultVisualType) createBottomView(inflater, container)
        else createFullView(inflater, container).apply {
            val layoutParams = this.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.layoutParams = layoutParams
        }
        return  view
    }

    private fun ImageView.setRoundedCorners(background: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToOutline = true
        }
        setImageResource(background)
    }

    /**
     * The price and SKU fall back separately: with no product, 1.99 and add_battle_to_hot are
     * used; with a product whose androidSku is empty, its priceUsd is kept but the SKU still
     * becomes add_battle_to_hot.
     */
    private fun bindViews(contentView: View) {
        val product = SettingsManager.getAddTrackToHot()
        val defaultPrice = product?.priceUsd ?: 1.99f
        val defaultPrice2 = product?.androidSku?.takeIf{ it.isNotEmpty()} ?: "add_battle_to_hot"
        // The label shows the store price for that SKU if SkuDetailsManager has one, otherwise the
        // fallback amount; only the SKU string goes on to requestSendToHot.
        val price = SkuDetailsManager.getPriceOrDefault(defaultPrice2, defaultPrice)

        contentView.findViewById<View>(R.id.ivCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // onCancel is called directly before the dismiss, so the close button reports the
                // same result as any other cancel: success false with EXTRA_CANCEL true.
                dialog?.let { onCancel(it) }
                dismissAllowingStateLoss()
            }
        })

        // Only full layouts whose type name starts with bottom_white, ignoring case, get the HTML
        // gold title; bottom layouts keep their own title.
        if (!isDefaultVisualType && fullLayoutType.name.startsWith("bottom_white", true)) {
            contentView.findViewById<TextView>(R.id.tvTitle).apply {
                text = TextUtils2.getHtmlFormatted(R.string.dialog_send_to_hot_full_title_with_gold)
            }
        }

        contentView.findViewById<View>(R.id.containerBuyForMoney).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Analytics receives exactly one layout type: the bottom type for DEFAULT, the
                // full type otherwise, with the other passed as null.
                AnalyticsTracker.trackToHotForTypedEvent(false,
                    visualType,
                    if (isDefaultVisualType) bottomLayoutType else null,
                    if (!isDefaultVisualType) fullLayoutType else null)
                requestSendToHot(defaultPrice2, feed)
            }
        })

        val tvBuyForMoney = contentView.findViewById<TextView>(R.id.tvBuyForMoney).apply {
            text = price
        }
        // For PRO_STUDIO_TRACK_UPLOAD the store price is replaced by a fixed label and a black
        // icon.
        if (visualType != AutoShowType.DEFAULT && visualType == AutoShowType.PRO_STUDIO_TRACK_UPLOAD)  {
            tvBuyForMoney.apply {
                setText(R.string.feed_footer_hot)
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_dialog_to_hot_black, 0, 0, 0)
            }
        }

        // Reassigned on each bind; createView inflates one tree per call, so this points at the
        // progress bar of the current view.
        hintView = contentView.findViewById(R.id.progressBar)
    }

    /**
     * closeHostActivity runs first, which also hides the progress bar. On the paid path the
     * receiver gets the values directly with no alert. Otherwise an alert is shown while attached:
     * after success both buttons send true and dismiss, after failure both send false and leave
     * this dialog open. When detached, the value is sent with no alert.
     */
    private fun handleResult(success: Boolean, baseFault: ErrorResponse? = null, isPaid: Boolean = false) {
        closeHostActivity()
        if (isPaid){
            resultReceiver?.run {
                submitResult(this, success, isPaid)
            }
        } else {
            if (success) {
                if (isAdded) {
                    DialogHelper.showResAlertSimple(activity,
                        if (feed is Photo) R.string.dialog_hot_body_success_post
                        else R.string.dialog_hot_body_success_track,
                        android.R.string.ok,
                        object : DialogCallback() {
                            override fun onConfirm(isVerified: Boolean) {
                                resultReceiver?.run {
                                    submitResult(this, true)
                                }
                                dismissAllowingStateLoss()
                            }

                            override fun onCanceled() {
                                resultReceiver?.run {
                                    submitResult(this, true)
                                }
                                dismissAllowingStateLoss()
                            }
                        })
                } else {
                    resultReceiver?.run {
                        submitResult(this, true)
                    }
                }
            } else {
                if (isAdded) {
                    DialogHelper.showResAlertSimple(activity,
                        R.string.hot_money_error,
                        android.R.string.ok,
                        object : DialogCallback() {
                            override fun onConfirm(isVerified: Boolean) {
                                resultReceiver?.run {
                                    submitResult(this, false)
                                }
                            }

                            override fun onCanceled() {
                                resultReceiver?.run {
                                    submitResult(this, false)
                                }
                            }
                        })
                } else {
                    resultReceiver?.run {
                        submitResult(this, false)
                    }
                }
            }
        }
    }

    private fun requestSendToHot(sku: String, feed: Feed) {
        // The progress bar is shown before the inventory query and stays up until
        // closeHostActivity runs.
        showTextInCenter()
        val skus = listOf(sku)
        queryInventory(skus, true, HotCheckCallback(this, sku, feed))
    }

    /**
     * Keeps the fragment, SKU and feed so the nested listeners can reach handleResult, addToHot2
     * or a full retry without their own copies.
     */
    private class HotCheckCallback (val fragment: SendToHotDialogFragment,
                                     val sku: String,
                                     val feed: Feed) : BillingClient.DeniedCallback {

        override fun onInventoryLoaded(result: ResponseResult, inventory: Inventory) {
            val success = result.isSuccess
            val inventorySku = inventory.hasPurchase(sku)
            // An already owned SKU goes to startPurchase with the primary listener. A failed query
            // or a missing purchase sets AppSettings.layout to TO_HOT before fetchPurchase, so
            // that value is in place when the fetch starts.
            if (success && inventorySku) {
                fragment.startPurchase(inventory.getPurchase(sku), PrimaryHotActionListener(this))
            } else {
                AppSettings.layout = ProductType.TO_HOT
                fragment.fetchPurchase(sku, SecondaryHotActionListener(this))
            }
        }

        /**
         * Success and failure both call handleResult with success false and differ only in isPaid;
         * retry starts over from the inventory query.
         */
        private class PrimaryHotActionListener(val hotCheck: HotCheckCallback) : StateListener2 {
            override fun onSuccess(p: PurchaseInfo?, withDialog: Boolean) {
                hotCheck.fragment.handleResult(false, null, true)
            }

            override fun onFailure(p: PurchaseInfo?, withDialog: Boolean) {
                hotCheck.fragment.handleResult(false, null, false)
            }

            override fun onRetry(p: PurchaseInfo?, withDialog: Boolean) {
                hotCheck.fragment.requestSendToHot(hotCheck.sku, hotCheck.feed)
            }
        }
        private class SecondaryHotActionListener(val hotCheck: HotCheckCallback) : StateListener2 {
            override fun onSuccess(p: PurchaseInfo?, withDialog: Boolean) {
                hotCheck.fragment.handleResult(false, null, true)
            }

            override fun onFailure(p: PurchaseInfo?, withDialog: Boolean) {
                hotCheck.fragment.handleResult(false, null, false)
            }

            /**
             * Retry posts the add-to-hot request first, then, when no dialog is involved, hands
             * the purchase to startPurchase again with no listener.
             */
            override fun onRetry(p: PurchaseInfo?, withDialog: Boolean) {
                hotCheck.fragment.addToHot2(hotCheck.feed)
                if (!withDialog) {
                    hotCheck.fragment.startPurchase(p)
                }
            }
        }
    }

    private fun addToHot2(feed: Feed, showAdvice: Boolean = false): Boolean {
        // A feed with no uid ends at once with a failure result and false. Otherwise true comes
        // back as soon as the request is queued, before any response.
        return feed.uid?.let { feedId ->
            var baseFault: ErrorResponse? = null
            Logger.log("toHot id $feedId")
            val addToHotRequest = AddToHotRequest(feedId, showAdvice)
            WebApiManager.getApi().addToHot(addToHotRequest, object : ApiCallback<Any>() {
                override fun onError(error: ErrorResponse?, e: RetrofitError?) {
                    baseFault = error
                }

                override fun onSuccess2(`object`: Any?, response: Response) {
                    AnalyticsTracker.trackToHot(
                        feed,
                        showAdvice,
                        isAfterUpload,
                        visualType,
                        if (isDefaultVisualType) bottomLayoutType else null,
                        if (isDefaultVisualType) null else fullLayoutType)
                }

                override fun onRequestFinished(success: Boolean) {
                    // The default showAdvice is false, so balances refresh only for a caller that
                    // passes true and whose request succeeds.
                    if (success && showAdvice) {
                        UserSession.refreshBenjis()
                    }
                    handleResult(success, baseFault)
                }
            })
            return true
        } ?: run {
            handleResult(false, null)
            return false
        }
    }

    /**
     * The result code is always 1. EXTRA_CANCEL carries isPaid, so for example onCancel sends
     * success false with EXTRA_CANCEL true.
     */
    private fun submitResult(receiver: ResultReceiver, success: Boolean, isPaid: Boolean = false) {
        val bundle = Bundle()
        bundle.putBoolean(OnDoneListener.EXTRA_SUCCESS, success)
        bundle.putBoolean(OnDoneListener.EXTRA_CANCEL, isPaid)
        receiver.send(1, bundle)
    }

    /**
     * Covers back-press, outside touch and the close button, which calls this method directly.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        resultReceiver?.run {
            submitResult(this, false, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from the arguments on each creation, so a recreated fragment picks the receiver up
        // again from its restored arguments.
        resultReceiver = arguments?.getParcelable(ARG_ON_DONE_RECEIVER)
    }

    /**
     * The base result is discarded; the view always comes from createView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return createView(inflater, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        resultReceiver = null
    }

    override fun closeHostActivity() {
        super.closeHostActivity()

        if (isAdded) {
            hintView?.visibility = View.GONE
        }
    }

    override fun onDialogShown(dialog: DialogInterface) {
        super.onDialogShown(dialog)

        // Dialogs other than BottomSheetDialog are stretched to full width with wrapped height once
        // shown.
        if (dialog !is BottomSheetDialog) {
            this.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Built with a main-looper Handler, so in-process results reach onDone on the main thread. A
     * null bundle is ignored and missing keys read as false.
     */
    open class OnDoneListener : ResultReceiver(Handler(Looper.getMainLooper())) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            super.onReceiveResult(resultCode, resultData)

            resultData?.run {
                val success = getBoolean(EXTRA_SUCCESS, false)
                val needPurchase = getBoolean(EXTRA_CANCEL, false)
                onDone(success, needPurchase)
            }
        }

        /**
         * The cancel parameter receives EXTRA_CANCEL; subclasses override this to react, and the
         * base version does nothing.
         */
        open fun onDone(success: Boolean, cancel: Boolean) {}

        companion object {
            const val EXTRA_SUCCESS = "EXTRA_SUCCESS"
            const val EXTRA_CANCEL = "EXTRA_CANCEL"
        }
    }

    companion object {
        private const val ARG_FEED_TO_SEND = "ARG_FEED_TO_SEND"
        private const val ARG_AFTER_UPLOAD = "ARG_AFTER_UPLOAD"
        private const val ARG_VISUAL_TYPE = "ARG_VISUAL_TYPE"
        private const val ARG_ON_DONE_RECEIVER = "ARG_ON_DONE_RECEIVER"

        /**
         * The visual type is stored by name and parsed back by AutoShowType.fromString; a null
         * listener is stored too, which leaves resultReceiver null.
         */
        fun newInstance(feed: Feed, afterUpload: Boolean, type: AutoShowType, listener: OnDoneListener?): SendToHotDialogFragment {
            val args = Bundle().apply {
                putParcelable(ARG_FEED_TO_SEND, feed)
                putString(ARG_VISUAL_TYPE, type.name)
                putBoolean(ARG_AFTER_UPLOAD, afterUpload)
                putParcelable(ARG_ON_DONE_RECEIVER, listener)
            }
            return BaseDialogFragment.create(SendToHotDialogFragment::class, type == AutoShowType.DEFAULT, args)
        }

        /**
         * Without JvmOverloads, Java callers must pass all five arguments; the defaults apply only
         * to Kotlin callers.
         */
        @JvmStatic
        fun show(fM: FragmentManager, feed: Feed, afterUpload:Boolean = false, type:AutoShowType = AutoShowType.DEFAULT, listener: OnDoneListener? = null) {
            val fragment = newInstance(feed, afterUpload, type, listener)
            fragment.showByClassName(fM)
        }
    }
}
