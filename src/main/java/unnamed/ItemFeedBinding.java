/*
 * Inflates layout_list_item_feed_mention and keeps its avatar, title, body, two preview images and
 * following icon, each looked up once by id. Instances come only from inflate.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_feed_mention: the views the code uses, bound by id. */
public class ItemFeedBinding extends ViewDataBinding {
    public final ImageView ivAvatar;
    public final TextView tvTitle;
    public final TextView tvBody;
    public final ImageView ivFeedPreview1;
    public final ImageView ivFeedPreview2;
    public final ImageView ivFollowing;

    private ItemFeedBinding(View root) {
        super(null, root, 0);
        ivAvatar = root.findViewById(R.id.ivAvatar);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvBody = root.findViewById(R.id.tvBody);
        ivFeedPreview1 = root.findViewById(R.id.ivFeedPreview1);
        ivFeedPreview2 = root.findViewById(R.id.ivFeedPreview2);
        ivFollowing = root.findViewById(R.id.ivFollowing);
    }

    /**
     * With attachToParent true, the root is added as the parent's last child before the binding is
     * built. With false, the caller places root itself, while parent still shapes its layout
     * params.
     */
    public static ItemFeedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_feed_mention, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemFeedBinding(root);
    }
}
