/*
 * Inflates layout_list_item_feed_news and keeps no child views, so callers reach the row only
 * through the root held by ViewDataBinding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_feed_news: the views the code uses, bound by id. */
public class LayoutListItemFeedNewsBinding extends ViewDataBinding {

    private LayoutListItemFeedNewsBinding(View root) {
        super(null, root, 0);
    }

    /**
     * The root is added to parent only when asked, and that case needs a non-null parent.
     */
    public static LayoutListItemFeedNewsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_feed_news, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemFeedNewsBinding(root);
    }
}
