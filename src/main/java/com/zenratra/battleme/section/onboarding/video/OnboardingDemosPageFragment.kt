/*
 * Shows one onboarding page. The page is chosen by the enum name that createFragment stores in the
 * arguments and that demoItem reads back lazily. When the view is created, onViewCreated applies
 * the stored bottom padding and then calls updateContent. updateContent sets the title, picks the
 * background from remote config for the page, colours the title to match that background and sets
 * the content image. Only the yellow circles background also calls adjustCircleLayout, which sizes
 * one circle view from its margins and then shows the circles group.
 */
package com.zenratra.battleme.section.onboarding.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseFragment
import unnamed.OnboardingPage
import unnamed.RemoteConfigManager
import unnamed.UiUtils

class OnboardingDemosPageFragment : BaseFragment() {

    /**
     * Evaluated on first access, so it must not be read before the arguments set in createFragment
     * are attached.
     */
    val demoItem: OnboardingPage by lazy {
        OnboardingPage.fromName(arguments?.getString(ARG_DEMO_ITEM, null))
    }

    /**
     * Can be set before or after the view exists. The value is always stored so that onViewCreated
     * can apply it, and it is applied at once only while the fragment is added.
     */
    var bottomPadding = 0
        set(value) {
            field = value
            if (isAdded) {
                view?.setPadding(0, 0, 0, value)
            }
        }

    fun updateContent() {
        requireView().findViewById<TextView>(R.id.tvTitle).setText(demoItem.titleRes)
        // Only PAGE_1 to PAGE_3 have a remote-config background. Any other page gives 0, and
        // setBackgroundResource(0) clears the background.
        val backgroundResId = when (demoItem) {
            OnboardingPage.PAGE_1 -> RemoteConfigManager.OnboardingConfig.page1Background.value
            OnboardingPage.PAGE_2 -> RemoteConfigManager.OnboardingConfig.page2Background.value
            OnboardingPage.PAGE_3 -> RemoteConfigManager.OnboardingConfig.page3Background.value
            else -> 0
        }
        requireView().findViewById<ImageView>(R.id.ivBackground).setBackgroundResource(backgroundResId)
        // The title colour is keyed on the background drawable: gold on the dotted ones,
        // near-black on the yellow ones and white on the cross-line and arrow ones. Any other ID,
        // including 0, keeps the colour from the layout.
        when (backgroundResId) {
            R.drawable.bg_onboarding_page_black_dots_top_left_bottom_right -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setTextColor(UiUtils.getColor(R.color.gold_default))
            }
            R.drawable.bg_onboarding_page_black_dots_top_right_bottom_left -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setTextColor(UiUtils.getColor(R.color.gold_default))
            }
            R.drawable.bg_onboarding_page_black_dots_top_right -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setTextColor(UiUtils.getColor(R.color.gold_default))
            }
            R.drawable.bg_onboarding_page_yellow_bottom_circles -> {
                requireView().findViewById<TextView>(R.id.tvTitle)
                    .setTextColor(UiUtils.getColor(R.color.black_almost_no_transparency))
                // Only this background has the circle views, so it is the only branch that resizes
                // them.
                adjustCircleLayout()
            }
            R.drawable.bg_onboarding_page_abstract_yellow -> {
                requireView().findViewById<TextView>(R.id.tvTitle)
                    .setTextColor(UiUtils.getColor(R.color.black_almost_no_transparency))
            }
            R.drawable.bg_onboarding_page_cross_lines_gray -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setTextColor(UiUtils.getColor(R.color.white))
            }
            R.drawable.bg_onboarding_page_cross_lines_dark -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setTextColor(UiUtils.getColor(R.color.white))
            }
            R.drawable.bg_onboarding_page_arrows_red -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setTextColor(UiUtils.getColor(R.color.white))
            }
            R.drawable.bg_onboarding_page_arrows_gray -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setTextColor(UiUtils.getColor(R.color.white))
            }
            R.drawable.bg_onboarding_page_arrows_gray_dark -> {
                requireView().findViewById<TextView>(R.id.tvTitle).setTextColor(UiUtils.getColor(R.color.white))
            }
            else -> {

            }
        }
        requireView().findViewById<ImageView>(R.id.ivContent).setImageResource(demoItem.imageRes)
    }

    /**
     * If either layout params object is not a MarginLayoutParams, the method returns without
     * changes. If the computed height is not positive, the circle keeps its size and the group's
     * visibility is left as the layout sets it.
     */
    fun adjustCircleLayout() {
        // Integer division, so a first value of 1080 gives 10.
        val onePercentWidth = UiUtils.getDisplayPixels().first / 100
        val space = requireView().findViewById<Space>(R.id.spaceCirclesTop)
        val spaceLP = space.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val spaceBottomMargin = spaceLP.bottomMargin
        val view = requireView().findViewById<View>(R.id.viewCircle6)
        val viewLp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // The arc height is the spacer's bottom margin minus the circle's top margin. For example,
        // 50 - 40 gives 10.
        val realHeight = spaceBottomMargin - viewLp.topMargin
        // Worked example with realHeight 10 and onePercentWidth 20: (10*10 + 10*10) * 2 / 20 = 20.
        // All steps use integer arithmetic, so fractions are dropped.
        if (realHeight > 0) {
            // Diameter of the circle whose arc of the given height spans the given width
            requireView().findViewById<View>(R.id.viewCircle6).layoutParams.height =
                (realHeight*realHeight + onePercentWidth/2*(onePercentWidth/2)) * 2 / (2 * realHeight)
            // Changing layoutParams in place does not re-measure the view, so a new layout pass is
            // requested here.
            requireView().findViewById<View>(R.id.viewCircle6).requestLayout()
            val groupCircles = requireView().findViewById<Group>(R.id.groupYellowBgCircles)
            // The group is made visible only after the circle has its computed height.
            groupCircles.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_onboarding_demos_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies any padding that was set before the view existed, when the bottomPadding setter
        // could not reach a view.
        view.setPadding(0, 0, 0, bottomPadding)
        updateContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_DEMO_ITEM = "ARG_DEMO_ITEM"

        /**
         * Stores the enum name rather than the enum, and demoItem turns it back with
         * OnboardingPage.fromName.
         */
        fun createFragment(demoItem: OnboardingPage): BaseFragment {
            val fragment = OnboardingDemosPageFragment()
            val args = Bundle()
            args.putString(ARG_DEMO_ITEM, demoItem.name)
            fragment.arguments = args
            return fragment
        }
    }
}
