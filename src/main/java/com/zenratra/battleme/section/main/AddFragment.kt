/*
 * Shows the screen for starting a new battle. It draws gradient backgrounds, then wires two
 * choices that both launch RecordingFlow: picking an opponent, or a random battle with no
 * opponent. A close button passes control back to the activity's back handling.
 */
package com.zenratra.battleme.section.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BillingFragment
import kotlinx.android.synthetic.main.fragment_add.*
import unnamed.GradientBackgroundDrawable
import unnamed.RecordingFlow
import unnamed.setComposeShaderBackground

class AddFragment : BillingFragment() {

    private fun openOpponentSelect() {
        // If the fragment is no longer attached to an activity, the click does nothing.
        RecordingFlow.start(activity ?: return)
    }

    private fun openRandomBattle() {
        // The noOpponent flag is the only difference from the opponent-select path.
        RecordingFlow.start(activity ?: return, noOpponent = true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view returned by the superclass is ignored; this layout is always inflated fresh.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // - background

        containerRoot.setComposeShaderBackground(GradientBackgroundDrawable(radial = false))
        viewSecondaryBackground.setComposeShaderBackground(GradientBackgroundDrawable(false))

        // - choose opponent

        containerOpponentSelect.setOnClickListener {
            openOpponentSelect()
        }

        // - random battle

        containerOpponentRandom.setOnClickListener {
            openRandomBattle()
        }

        // - close

        ivClose.setOnClickListener { activity?.onBackPressed() }

    }

    /**
     * This only calls the superclass and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
