/*
 * Inflates layout_list_item_mention_candidate and keeps the avatar, display name and username
 * views of a mention row, each resolved by id once. Instances come only from inflate.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_mention_candidate: the views the code uses, bound by id. */
public class LayoutListItemMentionCandidateBinding extends ViewDataBinding {
    public final ImageView ivAvatar;
    public final TextView tvDisplayName;
    public final TextView tvUsername;

    /**
     * A missing id leaves its field null. Nothing is observed, since ViewDataBinding gets zero
     * local fields and no component.
     */
    private LayoutListItemMentionCandidateBinding(View root) {
        super(null, root, 0);
        ivAvatar = root.findViewById(R.id.ivAvatar);
        tvDisplayName = root.findViewById(R.id.tvDisplayName);
        tvUsername = root.findViewById(R.id.tvUsername);
    }

    public static LayoutListItemMentionCandidateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_mention_candidate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemMentionCandidateBinding(root);
    }
}
