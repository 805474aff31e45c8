/*
 * Gives a private chat row's avatar, caption and description views as fields, each looked up by id
 * once in the constructor. inflate builds the row from its layout, adds it to the parent when
 * asked, and wraps the root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.ui.view.CircleImageViewWithStatus;

/** Binding of the layout layout_list_item_private_chat: the views the code uses, bound by id. */
public class ChatItemBinding extends ViewDataBinding {
    public final CircleImageViewWithStatus ivAvatar;
    public final TextView tvCaption;
    public final TextView tvDescription;

    private ChatItemBinding(View root) {
        // Called with no binding component and zero observed fields, so the binding only hands out
        // views and binds no data.
        super(null, root, 0);
        ivAvatar = root.findViewById(R.id.ivAvatar);
        tvCaption = root.findViewById(R.id.tvCaption);
        tvDescription = root.findViewById(R.id.tvDescription);
    }

    public static ChatItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_private_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ChatItemBinding(root);
    }
}
