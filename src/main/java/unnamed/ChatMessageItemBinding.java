/*
 * Exposes the views of one chat message row as final fields: avatar, user name, body, time since,
 * vote count, like icon and divider, each found by id in the constructor. inflate creates the row
 * from its layout and hands back the binding that wraps it; the caller fills the views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.ui.view.CircleImageViewWithStatus;

/** Binding of the layout layout_list_item_chat_message: the views the code uses, bound by id. */
public class ChatMessageItemBinding extends ViewDataBinding {
    public final CircleImageViewWithStatus ivAvatar;
    public final TextView tvUsername;
    public final TextView tvCommentBody;
    public final TextView tvTimeSince;
    public final TextView tvVotes;
    public final ImageView ivLike;
    public final View viewDivider;

    private ChatMessageItemBinding(View root) {
        super(null, root, 0);
        ivAvatar = root.findViewById(R.id.ivAvatar);
        tvUsername = root.findViewById(R.id.tvUsername);
        tvCommentBody = root.findViewById(R.id.tvCommentBody);
        tvTimeSince = root.findViewById(R.id.tvTimeSince);
        tvVotes = root.findViewById(R.id.tvVotes);
        ivLike = root.findViewById(R.id.ivLike);
        viewDivider = root.findViewById(R.id.viewDivider);
    }

    public static ChatMessageItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params; with attachToParent true the root is added
        // afterwards, so parent must then be non-null or addView throws.
        View root = inflater.inflate(R.layout.layout_list_item_chat_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ChatMessageItemBinding(root);
    }
}
