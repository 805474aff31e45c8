/*
 * Shows the mixing screen: a horizontal row of effect preset tiles and, once a tile is picked, a
 * detail screen for that preset nested in the child back stack. Tile taps go through selectItem,
 * which applies the preset through the controller unless it conflicts with the applied effects,
 * then opens the matching detail fragment. When the back stack empties, the back stack listener
 * restores the title, compares the edited voices with the applied effect to decide whether to
 * re-apply it, and refreshes the tiles. The controller's applied effects list is shared: the
 * adapter shows it and applyDurationToAll writes offsets into it.
 */
package com.zenratra.battleme.section.studio.mixing

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.section.studio.model.FxItem
import com.zenratra.battleme.v2.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_effects.*

import unnamed.FxPreset
import unnamed.FxPresetAdapter
import unnamed.UiUtils
import unnamed.VoiceRecordingStore

class EffectsFragment : EffectsBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_effects, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tiles of all presets
        rvEffectsTiles.layoutManager = LinearLayoutManagerWrapper(activity ?: return, RecyclerView.HORIZONTAL, false)
        // Without an attached controller onViewCreated returns here, so no tile listeners,
        // decoration or back stack listener are installed.
        rvEffectsTiles.adapter = FxPresetAdapter(listener?.appliedEffects ?: return)
        (rvEffectsTiles.adapter as FxPresetAdapter).selectedListener = object : FxPresetAdapter.OnPresetSelectedListener {

            override fun onPresetSelected(preset: FxItem, fromUser: Boolean) {
                selectItem(preset, fromUser)
            }
        }
        (rvEffectsTiles.adapter as FxPresetAdapter).itemProvider = object : FxPresetAdapter.SelectedPresetProvider {

            // Lets the adapter mark the tile whose preset the controller currently has applied.
            override fun getPreset(): FxItem? = listener?.appliedEffect
        }
        rvEffectsTiles.addItemDecoration(EffectsItemDecoration())
        (rvEffectsTiles.adapter as FxPresetAdapter).selectPreset(0)

        if (VoiceRecordingStore.isLatencyFixEnabled()) {
            // Set latency fix
            rvEffectsTiles.post {
                val effects = listener?.appliedEffects
                val fx = effects?.getOrNull(0)
                if (fx != null && fx.preset == FxPreset.LATENCY_FIX) {
                    // One pass per effect channel reported by the controller, so fx.voices must
                    // hold at least effectCount entries or indexing fails.
                    for (i in 0 until (listener?.effectCount ?: 0)) {
                        // The stored latency is in milliseconds and is converted to seconds for
                        // the first parameter, e.g. 250 ms is written as 0.25.
                        fx.voices[i].setValue(0, VoiceRecordingStore.getLatencyFixMs() / 1000f)
                        listener?.setEffectLevel(fx.voices[i], 0)
                    }
                    rvEffectsTiles.adapter?.notifyItemChanged(0)
                }
            }
        }

        childFragmentManager.addOnBackStackChangedListener {
            // An empty child back stack means the detail screen was closed and only the tiles are
            // showing.
            if (childFragmentManager.backStackEntryCount == 0) {
                setHeaderTitle(UiUtils.getString(R.string.title_mix))

                // Check results of last edit
                val fx = (rvEffectsTiles.adapter as FxPresetAdapter).selectedItem
                val mainEditingVoice = listener?.appliedEffect?.voices?.getOrNull(0)
                val backingEditingVoice = listener?.appliedEffect?.voices?.getOrNull(1)
                // Since && binds tighter than ||, this re-applies when either enabled voice
                // differs from the applied effect's voice at the same index; e.g. voice 0 enabled
                // and changed re-applies even if voice 1 is unchanged.
                if (fx.voices[0]?.enabled == true && (!fx.voices[0].isSameSettings(mainEditingVoice)) ||
                        fx.voices[1]?.enabled == true && (!fx.voices[1].isSameSettings(backingEditingVoice))
                ) {
                    listener?.onEffectSelected(fx, false)
                } else {
                    //voices that are not enabled get reset
                    if (!fx.voices[0].enabled) fx.voices[0].reset()
                    if (!fx.voices[1].enabled) fx.voices[1].reset()

                    //re-apply the selected effect while the applied one is still active
                    if (listener?.appliedEffect != null && listener?.appliedEffect!!.isActive) {
                        listener?.onEffectSelected(fx, false)
                    }
                }

                onInnerContentReady()
            } else {
                // Entry 0 is the bottom of the stack; its name is the preset enum name given by
                // showDetailsFragment, so valueOf maps it back to a title and throws for any other
                // name.
                val fragmentEntry = childFragmentManager.getBackStackEntryAt(0)
                if (fragmentEntry.name != null) {
                    setHeaderTitle(UiUtils.getString(FxPreset.valueOf(fragmentEntry.name!!).titleRes))
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The quality menu item is only shown on the tiles screen outside onboarding
        val menuItem = menu.findItem(R.id.action_recording_quality)
        menuItem?.apply {
            val stack = childFragmentManager.backStackEntryCount == 0
            isVisible = !(VoiceRecordingStore.currentRecording.isOnboarding) && stack
        }
    }

    private fun selectItem(item: FxItem, fromUser: Boolean) {
        //set description text
        tvDescription.setText(item.preset.topLevelDescription)
        // With nothing applied yet the preset is applied and tiles refreshed, but no detail screen
        // opens on this tap.
        if (listener?.appliedEffect == null) {
            listener?.onEffectSelected(item)
            notifyTilesChanged()
            return
        } else {
            // Latency fix skips the conflict check; any other preset whose first voice conflicts
            // is ignored, leaving tiles and detail screen untouched.
            if (item.preset != FxPreset.LATENCY_FIX && listener?.isConflictingWithAppliedEffects(item.voices[0], true) == true) {
                return  //do not apply an effect if it does conflict with the one that was applied before
            }
            listener?.onEffectSelected(item)
            notifyTilesChanged()
        }

        // show inner fragment depending on effect type
        showDetailsFragment(item)
    }

    fun showDetailsFragment(item: FxItem) {
        // Latency fix and EQ have their own editors; every other preset uses the shared voices and
        // duration editor.
        val fragment: BaseFragment = when (item.preset) {
            FxPreset.LATENCY_FIX -> EffectLatencyFixFragment.newInstance()
            FxPreset.EQ -> EffectEqualizerFragment.newInstance()
            else -> EffectVoicesAndDurationFragment.newInstance()
        }
        // The preset name becomes the back stack entry name that the back stack listener turns
        // back into a header title.
        showInnerFragment(fragment, R.id.containerDetailsFragment, item.preset.name)
    }

    override fun onInnerContentReady() {
        notifyTilesChanged()
    }

    fun notifyTilesChanged() {
        val adapter = rvEffectsTiles.adapter as FxPresetAdapter
        adapter.refreshItems()
    }

    fun applyDurationToAll(duration: Long) {
        val fxList = listener?.appliedEffects ?: return
        for (item in fxList) {
            // Sets the same offset on every applied effect, not only the selected one.
            item.offset = duration
        }
    }

    // Extra spacing before the first and after the last tile
    class EffectsItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // Only the first and last tiles get the extra margin; a list with one tile gets it on
            // both sides.
            if (position == 0) {
                outRect.left = UiUtils.getDimensionPixels(R.dimen.margin_xlarge)
            }
            val adapter = parent.adapter
            if (adapter != null && position == adapter.itemCount - 1) {
                outRect.right = UiUtils.getDimensionPixels(R.dimen.margin_xlarge)
            }
        }
    }
}
