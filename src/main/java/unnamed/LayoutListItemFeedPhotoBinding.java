/*
 * Inflates layout_list_item_feed_photo and keeps its header view, photo image and footer view.
 * Each is looked up once by id, so a feed row can fill them directly.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;
import com.zenratra.battleme.section.feed.view.FeedBattleHeaderView;
import com.zenratra.battleme.section.feed.view.FeedFooterView;

/** Binding of the layout layout_list_item_feed_photo: the views the code uses, bound by id. */
public class LayoutListItemFeedPhotoBinding extends ViewDataBinding {
    public final FeedBattleHeaderView viewFeedHeader;
    public final ImageView ivFeedPhoto;
    public final FeedFooterView viewFeedFooter;

    /**
     * A lookup by id returns null for an id the layout lacks. With zero observed fields passed up,
     * ViewDataBinding watches no data.
     */
    private LayoutListItemFeedPhotoBinding(View root) {
        super(null, root, 0);
        viewFeedHeader = root.findViewById(R.id.viewFeedHeader);
        ivFeedPhoto = root.findViewById(R.id.ivFeedPhoto);
        viewFeedFooter = root.findViewById(R.id.viewFeedFooter);
    }

    public static LayoutListItemFeedPhotoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_feed_photo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemFeedPhotoBinding(root);
    }
}
