/*
 * The concrete paywall screen. Its layout, titles, overlay heights and description all depend on a
 * paywall type read once from remote config. onCreateView inflates the layout for that type.
 * onViewCreated runs setupViews, which wires the close and buy buttons and then calls
 * setupDescription to fill the texts and features and open the expanded state. Tapping the
 * description container switches between the expanded description and the feature list. The
 * visibility of textViewDescription is the only record of which state is showing. The view getters
 * at the bottom look up views by id on each access, so they return null before the view exists.
 */
package com.zenratra.battleme.section.onboarding.premium

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.dialog.Button
import com.zenratra.battleme.v2.ui.view.PurchaseOvalButtonView
import unnamed.RemoteConfigManager
import unnamed.TextUtils2
import unnamed.UiUtils

class PremiumPurchaseFragment : BasePremiumPurchaseFragment() {

    /**
     * Lazy, so the layout chosen in onCreateView and every later branch in this instance use the
     * same type.
     */
    private val paywallType: RemoteConfigManager.PaywallConfig.PaywallType by lazy {
        RemoteConfigManager.PaywallConfig.paywallType
    }

    /**
     * Hides the loading view shown by showCenterText. INVISIBLE keeps its layout space. The
     * isAdded check matters because the billing callbacks can fire after detachment.
     */
    override fun resetActionBar() {
        super.resetActionBar()
        if (isAdded) {
            loadingView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Collects only the direct TextView children of the features group, in child order. Nested or
     * non-text views are skipped. The list is empty if the group is missing or is not a ViewGroup.
     */
    val featureViews: List<TextView>
        get() {
            val viewsList = mutableListOf<TextView>()
            (viewFeaturesGroup as? ViewGroup)?.let { group ->
                for (i in 0 until group.childCount) {
                    val child = group.getChildAt(i)
                    if (child is TextView) {
                        viewsList.add(child)
                    }
                }
            }
            return viewsList
        }

    /**
     * Styles the buy button and hooks it to the base purchase flow. setupDescription runs last so
     * the button exists when its title is set.
     */
    fun setupViews() {
        textViewTitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_paywall_crown_large, 0, 0)
        buttonClose?.setOnClickListener { goBack() }
        viewBuyPremium?.apply {
            setType(Button.Type.GOLD)
            setTitleSize(R.dimen.text_size_xxlarge)
            setTitleColor(R.color.black_almost_no_transparency)
            setSubTitle(null)
            applyDiscount(null)
            setOnClickListener { purchasePremium() }
        }
        if (hidePurchaseButton) {
            // INVISIBLE rather than GONE, so the hidden button still keeps its space in the
            // layout.
            viewBuyPremium?.visibility = View.INVISIBLE
        }
        setupDescription()
    }

    /**
     * Expands the description and returns true if it was not showing. It returns false, and
     * changes nothing, if it was already visible.
     */
    fun tryShowDescription(): Boolean {
        return if (textViewDescription?.visibility != View.VISIBLE) {
            setDetailsExpanded(true)
            true
        } else {
            false
        }
    }

    /**
     * The when blocks are used as values, so they must cover every paywall type, and a new type
     * needs a branch in each one. Expanded overlay heights are 50 dp for BOXER, 100 dp for CROWD
     * and 0 for BATTLERS. Collapsed, every type uses 180 dp.
     */
    fun setDetailsExpanded(expand: Boolean) {
        if (expand) {
            textViewTitle?.setText(
                TextUtils2.getHtml(
                    when (paywallType) {
                        RemoteConfigManager.PaywallConfig.PaywallType.BOXER -> R.string.premium
                        RemoteConfigManager.PaywallConfig.PaywallType.CROWD -> R.string.paywall_title_premium_beats
                        RemoteConfigManager.PaywallConfig.PaywallType.BATTLERS -> R.string.paywall_title_premium_plan
                    }
                )
            )
            viewOverlayCenter?.apply {
                layoutParams?.apply {
                    height = when (paywallType) {
                        RemoteConfigManager.PaywallConfig.PaywallType.BOXER -> UiUtils.dpToPx(50f)
                        RemoteConfigManager.PaywallConfig.PaywallType.CROWD -> UiUtils.dpToPx(100f)
                        RemoteConfigManager.PaywallConfig.PaywallType.BATTLERS -> 0
                    }
                }
            }
            // The layout params are changed in place, which does not trigger a new layout pass by
            // itself, so it is requested explicitly.
            viewOverlayCenter?.requestLayout()
            // For BATTLERS, a vertical bias of 1 moves the container to the end of its constraints
            // while expanded, and 0.5 centres it when collapsed. The cast yields null, and so no
            // change, if the parent is not a ConstraintLayout.
            if (paywallType == RemoteConfigManager.PaywallConfig.PaywallType.BATTLERS) {
                view?.findViewById<View>(R.id.iconCrown)?.visibility = View.VISIBLE
                val layoutParams = containerDescriptionFeatures?.layoutParams as? ConstraintLayout.LayoutParams
                layoutParams?.verticalBias = 1f
            }
            viewFeaturesGroup?.visibility = View.GONE
            textViewDescription?.visibility = View.VISIBLE
        } else {
            // Only CROWD resets its title when collapsed. BOXER already shows the same string
            // while expanded, and BATTLERS keeps its expanded title.
            if (paywallType == RemoteConfigManager.PaywallConfig.PaywallType.CROWD) {
                textViewTitle?.setText(R.string.premium)
            }
            if (paywallType == RemoteConfigManager.PaywallConfig.PaywallType.BATTLERS) {
                view?.findViewById<View>(R.id.iconCrown)?.visibility = View.GONE
                val layoutParams = containerDescriptionFeatures?.layoutParams as? ConstraintLayout.LayoutParams
                layoutParams?.verticalBias = 0.5f
            }
            // INVISIBLE, not GONE, so the description keeps its space. It also makes
            // tryShowDescription and the container click treat it as collapsed.
            textViewDescription?.visibility = View.INVISIBLE
            viewOverlayCenter?.apply {
                layoutParams?.apply {
                    height = UiUtils.dpToPx(180f)
                }
            }
            viewOverlayCenter?.requestLayout()
            viewFeaturesGroup?.visibility = View.VISIBLE
        }
    }

    /**
     * The price text is refreshed every time visibility changes, so a SKU price cached since setup
     * is picked up.
     */
    override fun onPageShow(show: Boolean) {
        super.onPageShow(show)
        updatePriceText()
    }

    fun updatePriceText() {
        textViewPrice?.text = subtitleText
    }

    /**
     * Any text passed in is ignored, and only the loading view is shown.
     */
    override fun showCenterText(vararg textInCenter: String) {
        if (isAdded) {
            loadingView?.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Picks one of three layouts by paywall type. Every layout must contain the ids read by
        // the getters below, or those getters return null and the related setup is skipped.
        return when (paywallType) {
            RemoteConfigManager.PaywallConfig.PaywallType.BOXER -> R.layout.fragment_paywall_boxer
            RemoteConfigManager.PaywallConfig.PaywallType.CROWD -> R.layout.fragment_paywall_crowd
            RemoteConfigManager.PaywallConfig.PaywallType.BATTLERS -> R.layout.fragment_paywall_battlers
        }.run {
            inflater.inflate(this, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    /**
     * Uses the remote feature list when it is non-empty. Otherwise it uses five built-in features,
     * ordered differently for CROWD. Each feature TextView takes the entry at its index. Views
     * with no entry or an empty entry are hidden, and extra entries are dropped. For example, 3
     * remote entries with 5 views leaves views 4 and 5 GONE.
     */
    fun fillFeatureList() {
        val featureList = RemoteConfigManager.PaywallConfig.featureList.takeIf { it.isNotEmpty() }
            ?: if (paywallType == RemoteConfigManager.PaywallConfig.PaywallType.CROWD) {
                listOf(
                    TextUtils2.getString(R.string.paywall_feature_premium_own_beats),
                    TextUtils2.getString(R.string.paywall_feature_open_or_hidden_voting),
                    TextUtils2.getString(R.string.paywall_feature_hidden_invites),
                    TextUtils2.getString(R.string.paywall_feature_select_judges),
                    TextUtils2.getString(R.string.paywall_feature_export_to_mp3)
                )
            } else {
                listOf(
                    TextUtils2.getString(R.string.paywall_feature_select_judges),
                    TextUtils2.getString(R.string.paywall_feature_open_or_hidden_voting),
                    TextUtils2.getString(R.string.paywall_feature_hidden_invites),
                    TextUtils2.getString(R.string.paywall_feature_premium_own_beats),
                    TextUtils2.getString(R.string.paywall_feature_export_to_mp3)
                )
            }
        featureViews.forEachIndexed { index, textView ->
            val value = featureList.getOrNull(index)
            if (value.isNullOrEmpty()) {
                textView.visibility = View.GONE
            } else {
                textView.text = value
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_paywall_crown_feature, 0, 0, 0)
                textView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Boxer and crowd share one description, and battlers gets its own. The click toggles based on
     * current description visibility, and the screen always starts expanded before the button
     * title, price and features are filled.
     */
    fun setupDescription() {
        textViewDescription?.setText(
            TextUtils2.getHtml(
                when (paywallType) {
                    RemoteConfigManager.PaywallConfig.PaywallType.BOXER -> R.string.paywall_description_battle_features
                    RemoteConfigManager.PaywallConfig.PaywallType.CROWD -> R.string.paywall_description_battle_features
                    RemoteConfigManager.PaywallConfig.PaywallType.BATTLERS -> R.string.paywall_description_premium_plan
                }
            )
        )
        containerDescriptionFeatures?.setOnClickListener {
            setDetailsExpanded(textViewDescription?.visibility != View.VISIBLE)
        }
        setDetailsExpanded(true)
        viewBuyPremium?.setTitle(trialButtonText, true)
        updatePriceText()
        fillFeatureList()
    }

    /**
     * Like the getters below, this searches the view tree on every access and caches nothing.
     */
    val containerDescriptionFeatures: View?
        get() = view?.findViewById(R.id.containerDescriptionFeatures)

    val viewFeaturesGroup: View?
        get() = view?.findViewById(R.id.viewFeaturesGroup)

    val loadingView: View?
        get() = view?.findViewById(R.id.viewLoading)

    val buttonClose: View?
        get() = view?.findViewById(R.id.buttonClose)

    val textViewDescription: TextView?
        get() = view?.findViewById(R.id.textViewDescription)

    val textViewPrice: TextView?
        get() = view?.findViewById(R.id.textViewPrice)

    val textViewTitle: TextView?
        get() = view?.findViewById(R.id.textViewTitle)

    val viewBuyPremium: PurchaseOvalButtonView?
        get() = view?.findViewById(R.id.viewBuyPremium)

    val viewOverlayCenter: View?
        get() = view?.findViewById(R.id.viewOverlayCenter)

}
