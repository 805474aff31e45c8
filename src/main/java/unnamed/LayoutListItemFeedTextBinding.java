/*
 * Inflates layout_list_item_feed_text and keeps the icon, caption, time-since and text content
 * views, found once by id. The private constructor leaves inflate as the only entry.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_feed_text: the views the code uses, bound by id. */
public class LayoutListItemFeedTextBinding extends ViewDataBinding {
    public final ImageView ivIcon;
    public final TextView tvFeedCaption;
    public final TextView tvTimeSince;
    public final TextView tvFeedTextContent;

    private LayoutListItemFeedTextBinding(View root) {
        super(null, root, 0);
        ivIcon = root.findViewById(R.id.ivIcon);
        tvFeedCaption = root.findViewById(R.id.tvFeedCaption);
        tvTimeSince = root.findViewById(R.id.tvTimeSince);
        tvFeedTextContent = root.findViewById(R.id.tvFeedTextContent);
    }

    /**
     * Inflation is detached, so parent only shapes the layout params. The root is then appended to
     * parent when attachToParent is true, and in that case a null parent throws.
     */
    public static LayoutListItemFeedTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_feed_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemFeedTextBinding(root);
    }
}
