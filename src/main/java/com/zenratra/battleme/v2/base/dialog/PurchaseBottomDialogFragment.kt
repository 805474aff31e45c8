/*
 * A paywall bottom dialog that shows premium plan texts, a feature list and purchase buttons, runs
 * billing for the chosen item and reports the outcome to a PurchaseDoneListener. showForSection
 * stores the section in AppSettings.filter before showing, and setupPlanTexts later reads it to
 * pick the description. After the view is created, setupViews builds the texts, close handling and
 * buttons. A button tap goes through startPurchaseFlow and launchPurchase into the base billing
 * calls. The callback from createPurchaseCallback then hides the progress overlay and calls
 * completePurchase, which notifies the listener and dismisses; closing or cancelling reports
 * failure through onCancel instead.
 */
package com.zenratra.battleme.v2.base.dialog

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.zenratra.battleme.R
import com.zenratra.battleme.section.onboarding.premium.BasePremiumPurchaseFragment
import com.zenratra.battleme.v2.model.dialog.Button
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import com.zenratra.battleme.v2.ui.view.PurchaseOvalButtonView
import java.util.Date
import unnamed.AnalyticsFacade
import unnamed.AnalyticsTracker2
import unnamed.AppSettings
import unnamed.DateUtils
import unnamed.DialogHelper
import unnamed.NoOpListener
import unnamed.ProductType
import unnamed.PurchaseInfo
import unnamed.RemoteConfigManager
import unnamed.PurchaseSection
import unnamed.SettingsManager
import unnamed.SkuDetailsManager
import unnamed.TextUtils2
import unnamed.UiUtils

class PurchaseBottomDialogFragment : BillingBottomDialogFragment() {

    enum class PurchaseMode {
        TRIAL, UNKNOWN
    }

    interface PurchaseDoneListener {
        fun onPurchaseDone(success: Boolean, mode: PurchaseMode, item: PurchaseItem?, extraData: Bundle? = null)
    }

    /**
     * The listener lives only in this instance, so a recreated fragment has no listener until
     * setListener is called again; every notification is skipped while it is null.
     */
    private var listener: PurchaseDoneListener? = null
    /**
     * This field is never reassigned, so every listener callback reports TRIAL.
     */
    private val mode: PurchaseMode = PurchaseMode.TRIAL

    /**
     * Remote feature lines win when the list is non-empty; otherwise the five string resources are
     * used.
     */
    private fun bindFeatureList() {
        val configured = RemoteConfigManager.PaywallConfig.featureList
        val lines = if (configured.isNotEmpty()) {
            configured
        } else {
            listOf(
                TextUtils2.getString2(R.string.paywall_feature_select_judges),
                TextUtils2.getString2(R.string.paywall_feature_open_or_hidden_voting),
                TextUtils2.getString2(R.string.paywall_feature_hidden_invites),
                TextUtils2.getString2(R.string.paywall_feature_premium_own_beats),
                TextUtils2.getString2(R.string.paywall_feature_export_to_mp3)
            )
        }
        // Lines pair with text views by index. For example, 3 configured lines and 5 views leave
        // views 3 and 4 hidden. A null or empty line also hides its view.
        getFeatureTextViews().forEachIndexed { index, textView ->
            val line = lines.getOrNull(index)
            if (line.isNullOrEmpty()) {
                textView.visibility = View.GONE
                return@forEachIndexed
            }
            textView.text = line
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_paywall_crown_feature, 0, 0, 0)
            textView.visibility = View.VISIBLE
        }
    }

    /**
     * Every path first hides the progress overlay through closeHostActivity.
     */
    private fun createPurchaseCallback(item: PurchaseItem): NoOpListener {
        return object : NoOpListener() {
            override fun onOpened(info: PurchaseInfo?, success: Boolean) {
                closeHostActivity()
            }

            override fun onClosed(info: PurchaseInfo?, success: Boolean) {
                closeHostActivity()
            }

            override fun onPurchased(info: PurchaseInfo?, repeatable: Boolean) {
                closeHostActivity()
                // startPurchase runs only for one-off, non-repeatable items, and it runs before
                // the listener is told of success.
                if (!item.isSubscription && !repeatable) {
                    startPurchase(info)
                }
                completePurchase(item)
            }
        }
    }

    private fun getFeatureTextViews(): List<TextView> {
        val views = mutableListOf<TextView>()
        // If containerFeatures is missing, the safe cast yields null and the list stays empty.
        val container = requireView().findViewById<LinearLayout>(R.id.containerFeatures) as? ViewGroup
        container?.let {
            for (index in 0 until it.childCount) {
                val child = it.getChildAt(index)
                // Only direct TextView children are collected, in layout order; other children are
                // skipped.
                if (child is TextView) {
                    views.add(child)
                }
            }
        }
        return views
    }

    private fun setupPlanTexts() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = TextUtils2.getHtmlFormatted(R.string.paywall_title_premium_plan)

        // AppSettings.filter is set by showForSection before the dialog is shown; any section
        // other than these two gets the generic description.
        val description = when (AppSettings.filter) {
            PurchaseSection.VIDEO -> TextUtils2.getHtmlFormatted(R.string.paywall_description_premium_plan_video)
            PurchaseSection.JUDGE_SELECTION -> TextUtils2.getHtmlFormatted(R.string.paywall_description_premium_plan_judges)
            else -> TextUtils2.getHtmlFormatted(R.string.paywall_description_premium_plan)
        }
        requireView().findViewById<TextView>(R.id.tvDescription).text = description

        requireView().findViewById<TextView>(R.id.tvDescription)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    requireView().findViewById<ImageView>(R.id.ivIconBattlers).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tvDescription).visibility = View.INVISIBLE
                    bindFeatureList()
                    requireView().findViewById<LinearLayout>(R.id.containerFeatures)?.visibility = View.VISIBLE
                }
            })
    }

    private fun setupPopupContent() {
        // Without a trial popup config nothing here runs, so no buttons are added and
        // containerBuyActions is not made visible.
        val trialPopup = SettingsManager.getTrialPopup() ?: return
        // Premium users only see their expiry text, and no purchase buttons are built; a null
        // expiry time leaves the text empty.
        if (SettingsManager.isPremium()) {
            val expiresAt = SettingsManager.getPremiumExpiresAt()
            val expiresText = expiresAt?.let {
                TextUtils2.getStringFormatted(
                    R.string.enjoy_till_template,
                    DateUtils.formatDate(Date(it), 2)
                )
            }
            requireView().findViewById<TextView>(R.id.tvPurchaseInfo).text = expiresText
            requireView().findViewById<TextView>(R.id.tvPurchaseInfo).visibility = View.VISIBLE
            return
        }

        val buttons = trialPopup.buttons
        if (buttons != null) {
            for (button in buttons) {
                val purchase = button.purchase
                if (purchase != null) {
                    // Every configured purchase is forced to be a subscription. As a result,
                    // launchPurchase always takes the consumePurchase branch, and onPurchased
                    // never calls startPurchase for these buttons.
                    purchase.isSubscription = true
                }

                // Buttons are skipped while the fragment has no context.
                context?.let { ctx ->
                    val purchaseButton = PurchaseOvalButtonView(ctx)
                    // The button model is modified before bind so that the view shows the
                    // substituted price.
                    applyPriceToButton(button)
                    purchaseButton.bind(button)
                    // For the GOLD button, the bound title is overridden and the bottom details
                    // text is set from BasePremiumPurchaseFragment.
                    if (button.buttonType == Button.Type.GOLD) {
                        purchaseButton.setTitle(BasePremiumPurchaseFragment.trialButtonText, true)
                        requireView().findViewById<TextView>(R.id.tvDetailsBottom).text = BasePremiumPurchaseFragment.subtitleText
                    }
                    purchaseButton.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = UiUtils.getDimensionPixels(R.dimen.margin_medium)
                    }
                    // Inserting at childCount - 1 keeps the last existing child at the end. With
                    // one existing child, the first button goes to index 0 and the next to index
                    // 1.
                    requireView().findViewById<LinearLayout>(R.id.containerBuyActions).addView(
                        purchaseButton,
                        requireView().findViewById<LinearLayout>(R.id.containerBuyActions).childCount - 1
                    )
                    purchaseButton.setButtonMinHeight(R.dimen.purchase_bottom_dialog_button_min_height)
                    purchaseButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // button.purchase is read at tap time, after the subscription flag was
                            // set above.
                            startPurchaseFlow(button.purchase)
                        }
                    })
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.containerBuyActions).visibility = View.VISIBLE
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.tvTitle).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            R.drawable.ic_paywall_crown_large,
            0,
            0
        )
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // onCancel is called explicitly so that the listener hears of the close.
                // Dismissing does not cancel the dialog, so it would not trigger onCancel.
                dialog?.let { onCancel(it) }
                if (isAdded) {
                    dismissAllowingStateLoss()
                }
            }
        })
        setupPlanTexts()
        setupPopupContent()
    }

    /**
     * The listener is notified before dismissal. The isAdded guard covers billing callbacks that
     * arrive after the fragment was removed.
     */
    private fun completePurchase(item: PurchaseItem?) {
        listener?.onPurchaseDone(true, mode, item)
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * A missing item or an empty SKU is ignored silently, with no progress overlay and no
     * analytics.
     */
    private fun startPurchaseFlow(purchase: PurchaseItem?) {
        if (purchase == null) return
        if (purchase.androidSku.isNullOrEmpty()) return
        launchPurchase(purchase)
    }

    /**
     * The caller has already checked that the SKU is non-empty, which is what the !! calls below
     * rely on. The product type, analytics and progress overlay are set up before billing starts.
     */
    private fun launchPurchase(purchase: PurchaseItem) {
        AppSettings.layout = ProductType.PREMIUM
        trackSku(purchase.androidSku)
        showTextInCenter()
        if (purchase.isSubscription) {
            consumePurchase(purchase.androidSku!!, createPurchaseCallback(purchase))
        } else {
            fetchPurchase(purchase.androidSku!!, createPurchaseCallback(purchase))
        }
    }

    fun setListener(listener: PurchaseDoneListener?) {
        this.listener = listener
    }

    private fun trackSku(sku: String?) {
        AnalyticsTracker2.logPremiumPurchaseAttempt(sku)
    }

    private fun trackScreenView() {
        AnalyticsFacade.flush()
    }

    /**
     * A placeholder in the title is replaced; for example, "Try for {price}" with price "$4.99"
     * becomes "Try for $4.99". Subtitle and badge are cleared only when a price was found.
     */
    private fun applyPriceToButton(button: Button) {
        val purchase = button.purchase ?: return
        val price = SkuDetailsManager.getPriceOrDefault(purchase.androidSku, purchase.priceUsd) ?: return
        button.title = button.title?.replace("{price}", price)
        button.subtitle = null
        button.badge = null
    }

    /**
     * Cancellation reports failure with no item; the close icon also routes through here.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onPurchaseDone(false, mode, null)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // The screen is tracked only on first creation, not when the fragment is restored from
        // saved state.
        if (savedState == null) {
            trackScreenView()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {
        // The base call runs for its side effects only; its returned view is discarded in favour
        // of this layout.
        super.onCreateView(inflater, container, savedState)
        return inflater.inflate(R.layout.fragment_premium_dialog_battlers, container, false)
    }

    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Children are clipped to the root's outline, which needs API 21 or later.
            requireView().findViewById<FrameLayout>(R.id.containerRoot).clipToOutline = true
        }
        setupViews()
    }

    /**
     * The progress overlay is hidden after the base behaviour runs, but only while the fragment is
     * attached.
     */
    override fun closeHostActivity() {
        super.closeHostActivity()
        if (isAdded) {
            requireView().findViewById<View>(R.id.includedProgress).visibility = View.GONE
        }
    }

    /**
     * The passed texts are ignored; only the progress overlay is shown.
     */
    override fun showTextInCenter(vararg textInCenter: String?) {
        if (isAdded) {
            requireView().findViewById<View>(R.id.includedProgress).visibility = View.VISIBLE
        }
    }

    companion object {
        fun create(): PurchaseBottomDialogFragment {
            return BaseDialogFragment.create(PurchaseBottomDialogFragment::class, true)
        }

        /**
         * This always reports true, whatever the dialog helper does.
         */
        private fun showDialog(fragmentManager: FragmentManager): Boolean {
            DialogHelper.showFragmentDialog(fragmentManager, create())
            return true
        }

        @JvmStatic
        fun showForSection(fragmentManager: FragmentManager, section: PurchaseSection): Boolean {
            AppSettings.filter = section
            return showDialog(fragmentManager)
        }
    }
}
