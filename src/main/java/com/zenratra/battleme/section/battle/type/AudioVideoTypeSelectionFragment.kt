/*
 * Lets the user choose audio or video recording and passes that choice to RecordingFlow. A tap on
 * video without premium opens a purchase sheet for the video section instead of recording. When
 * that purchase succeeds, handlePurchaseDialogResult starts a video recording. The close icon goes
 * through the activity's back press, so it follows the same path as the system back button.
 */
package com.zenratra.battleme.section.battle.type

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import unnamed.GradientBackgroundDrawable
import unnamed.PurchaseSection
import unnamed.RecordingFlow
import unnamed.SettingsManager
import unnamed.setComposeShaderBackground

class AudioVideoTypeSelectionFragment : BillingFragment() {

    /**
     * Base handling runs first. A success starts video because the video branch of selectMode is
     * the only place this fragment opens the dialog. isAdded guards against a result that arrives
     * after the fragment has detached.
     */
    override fun handlePurchaseDialogResult(success: Boolean, dialogType: PurchaseBottomDialogFragment.PurchaseMode, item: PurchaseItem?, bundle: Bundle?) {
        super.handlePurchaseDialogResult(success, dialogType, item, bundle)
        if (success && isAdded) {
            activity?.let { RecordingFlow.startRecording(it, true) }
        }
    }

    /**
     * Audio (false) goes straight to recording. Video (true) needs premium: for example, a
     * non-premium tap on video shows the purchase sheet and records nothing until the purchase
     * completes.
     */
    private fun selectMode(video: Boolean) {
        if (video && !SettingsManager.isPremium()) PurchaseBottomDialogFragment.showForSection(childFragmentManager, PurchaseSection.VIDEO)
        else activity?.let { RecordingFlow.startRecording(it, video) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_audio_video_type_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ConstraintLayout>(R.id.containerRoot).setComposeShaderBackground(GradientBackgroundDrawable(radial = false))
        requireView().findViewById<View>(R.id.viewSecondaryBackground).setComposeShaderBackground(GradientBackgroundDrawable(false))
        requireView().findViewById<TextView>(R.id.tvPremium).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_crown_expert_session_earn, 0, 0, 0)
        requireView().findViewById<FrameLayout>(R.id.containerAudio).setOnClickListener { selectMode(false) }
        requireView().findViewById<FrameLayout>(R.id.containerVideo).setOnClickListener { selectMode(true) }

        // Below API 21 the video option is hidden, which leaves audio as the only choice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<FrameLayout>(R.id.containerVideo).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
