/*
 * Gives an effect preset row its views: the preset's icon and title, two voice blocks, and a
 * latency-fix container with its text. Each voice block is a container with an applied-mark icon
 * and an effect value text. All are found by id when the binding is made, and inflate builds the
 * row from layout_list_item_effect_preset.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_effect_preset: the views the code uses, bound by id. */
public class EffectPresetItemBinding extends ViewDataBinding {
    public final ImageView ivPresetIcon;
    public final TextView tvPresetTitle;
    /**
     * Fields come in matching pairs, One and Two, for the two voice blocks. Each block has a
     * container, an applied icon and a value text.
     */
    public final LinearLayout containerVoiceOne;
    public final ImageView ivAppliedVoiceOne;
    public final TextView tvEffectValueOne;
    public final LinearLayout containerVoiceTwo;
    public final ImageView ivAppliedVoiceTwo;
    public final TextView tvEffectValueTwo;
    public final LinearLayout containerLatencyFix;
    public final TextView tvLatencyFix;

    private EffectPresetItemBinding(View root) {
        // No binding component and no observed fields, so the binding only holds views.
        super(null, root, 0);
        ivPresetIcon = root.findViewById(R.id.ivPresetIcon);
        tvPresetTitle = root.findViewById(R.id.tvPresetTitle);
        containerVoiceOne = root.findViewById(R.id.containerVoiceOne);
        ivAppliedVoiceOne = root.findViewById(R.id.ivAppliedVoiceOne);
        tvEffectValueOne = root.findViewById(R.id.tvEffectValueOne);
        containerVoiceTwo = root.findViewById(R.id.containerVoiceTwo);
        ivAppliedVoiceTwo = root.findViewById(R.id.ivAppliedVoiceTwo);
        tvEffectValueTwo = root.findViewById(R.id.tvEffectValueTwo);
        containerLatencyFix = root.findViewById(R.id.containerLatencyFix);
        tvLatencyFix = root.findViewById(R.id.tvLatencyFix);
    }

    public static EffectPresetItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_effect_preset, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new EffectPresetItemBinding(root);
    }
}
