/*
 * Shows effect presets in a RecyclerView, keeps one selected position and reports taps to an
 * optional listener. A tap calls selectPreset, which moves the selection and sends a selection
 * payload to the old and new rows. refreshItems sends a refresh payload to every row. Each bind
 * sets the row's selected state, then the holder reads the payloads to decide whether to redraw
 * only the voice views or also the title and icon. The optional provider supplies a preset whose
 * enabled voices are also shown on the selected row.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.model.FxItem

class FxPresetAdapter(private val presets: List<FxItem>) : RecyclerView.Adapter<BaseViewHolder<in FxItem, EffectPresetItemBinding>>() {
    val selectedItem: FxItem
        get() = presets[selectedPosition]
    /**
     * -1 means no row is selected yet; otherwise this is an index into presets.
     */
    private var selectedPosition = -1

    var selectedListener: OnPresetSelectedListener? = null
    /**
     * When set, the selected row also shows voices enabled in the provided preset, and
     * selection-only binds are not skipped.
     */
    var itemProvider: SelectedPresetProvider? = null

    fun selectPreset(position: Int) {
        // Tapping a different row moves the selection and reports false; tapping the current row
        // changes nothing and reports true.
        if (position != selectedPosition) {
            val oldSelectedPosition = selectedPosition
            selectedPosition = position
            // Both rows get SELECTED_PAYLOAD only, so their bind updates isSelected and the voices
            // and skips the title work.
            notifyItemChanged(oldSelectedPosition, SELECTED_PAYLOAD)
            notifyItemChanged(selectedPosition, SELECTED_PAYLOAD)
            selectedListener?.onPresetSelected(presets[position], false)
        } else {
            selectedListener?.onPresetSelected(presets[position], true)
        }
    }

    fun refreshItems() {
        // Every row gets REFRESH_PAYLOAD, so holders redraw their voices but keep title and icon.
        notifyItemRangeChanged(0, itemCount, REFRESH_PAYLOAD)
    }

    override fun getItemCount() = presets.size

    override fun onBindViewHolder(holder: BaseViewHolder<in FxItem, EffectPresetItemBinding>, position: Int) {
        // A full bind goes through the payload path with an empty list, so the holder redraws
        // voices, title and icon.
        onBindViewHolder(holder, position, mutableListOf<Any>())
    }

    override fun onBindViewHolder(holder: BaseViewHolder<in FxItem, EffectPresetItemBinding>,
                         position: Int,
                         payloads: MutableList<Any>) {
        // isSelected is set on every bind, including payload-only ones.
        holder.binding.root.isSelected = position == selectedPosition
        holder.bindPayloads(position, presets[position], payloads)
        // The listener is replaced on each bind, so a tap selects the position this row was last
        // bound at.
        holder.binding.root.setOnClickListener { selectPreset(position) }
    }

    inner class PresetViewHolder(binding: EffectPresetItemBinding) : BaseViewHolder<FxItem, EffectPresetItemBinding>(binding) {
        override fun bindPayloads(position: Int, item: FxItem, payloads: List<Any>) {
            // One bind can carry several payloads, so both flags may end up set; payloads of any
            // other value are ignored.
            var selectedChanged = false
            var refresh = false
            for (payload in payloads) {
                when (payload) {
                    SELECTED_PAYLOAD -> selectedChanged = true
                    REFRESH_PAYLOAD -> refresh = true
                }
            }

            // Without a provider, a selection-only change is already finished, because the adapter
            // set isSelected before this call.
            if (selectedChanged && !refresh && itemProvider == null) {
                return
            }

            // Only the selected row consults the provider; other rows get null and show only their
            // own enabled voices.
            val selectedItem = if (selectedPosition == position) itemProvider?.getPreset() else null

            // The view set is picked by the voice's own index field (0 or anything else), while
            // the provider lookup below uses the list position.
            item.voices.forEachIndexed { index, fxItemParams ->
                val selected: Boolean
                val containerVoice = if (fxItemParams.index == 0) binding.containerVoiceOne else binding.containerVoiceTwo
                val ivApplied = if (fxItemParams.index == 0) binding.ivAppliedVoiceOne else binding.ivAppliedVoiceTwo
                val tvEffectValue = if (fxItemParams.index == 0) binding.tvEffectValueOne else binding.tvEffectValueTwo
                // The latency-fix row and the offset text appear only for the LATENCY_FIX preset
                // while recording use is enabled.
                if (item.preset == FxPreset.LATENCY_FIX && AudioConfig.isUseForRecordingEnabled()) {
                    binding.containerLatencyFix.isVisible = true
                    binding.tvLatencyFix.text = if (VoiceRecordingStore.isLatencyFixEnabled()) "On" else "Off"
                    tvEffectValue.text = TextUtils2.getStringFormatted(R.string.mixing_track_offset_template, fxItemParams.values[0])
                } else {
                    binding.containerLatencyFix.isVisible = false
                    tvEffectValue.text = TextUtils2.getString2(if (fxItemParams.index == 0) R.string.mixing_voice else R.string.mixing_voice_2)
                }
                // An enabled voice is always shown with its applied icon. A disabled one is shown
                // without the icon only if the provider's preset enables the voice at the same
                // list position. For example, on the selected row a disabled second voice stays
                // visible when the provider's voices[1].enabled is true.
                if (fxItemParams.enabled) {
                    selected = true
                    tvEffectValue.text = if (item.preset == FxPreset.LATENCY_FIX)
                        TextUtils2.getStringFormatted(R.string.mixing_track_offset_template, fxItemParams.values[0]) else
                        TextUtils2.getString2(if (fxItemParams.index == 0) R.string.mixing_voice else R.string.mixing_voice_2)
                    ivApplied.isVisible = true
                } else {
                    selected = selectedItem?.voices?.getOrNull(index)?.enabled == true
                    ivApplied.isInvisible = true
                }
                containerVoice.isVisible = selected
            }

            // A refresh or selection change updates only the voices and leaves the title and icon
            // as they were.
            if (refresh || selectedChanged) {
                return
            }

            // Only a bind with no recognized payload reaches here.
            binding.tvPresetTitle.setText(item.preset.titleRes)
            binding.ivPresetIcon.setImageResource(item.preset.topLevelIllustration)
        }

        override fun bind(position: Int, item: FxItem) {
            bindPayloads(position, item, emptyList<Any>())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FxItem, EffectPresetItemBinding> {
        val inflater = LayoutInflater.from(parent.context)
        return PresetViewHolder(EffectPresetItemBinding.inflate(inflater, parent, false))
    }

    interface OnPresetSelectedListener {
        fun onPresetSelected(item: FxItem, isAlreadySelected: Boolean)
    }

    interface SelectedPresetProvider {
        fun getPreset(): FxItem?
    }
}

/**
 * Payloads are compared by value in the when of bindPayloads.
 */
private const val SELECTED_PAYLOAD: Byte = 1
private const val REFRESH_PAYLOAD: Byte = 2
