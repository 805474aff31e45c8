/*
 * Inflates layout_list_item_feed_track, whose one tracked view is a FeedTrackView resolved by id
 * at construction.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;
import com.zenratra.battleme.section.feed.view.FeedTrackView;

/** Binding of the layout layout_list_item_feed_track: the views the code uses, bound by id. */
public class LayoutListItemFeedTrackBinding extends ViewDataBinding {
    public final FeedTrackView viewFeedTrack;

    private LayoutListItemFeedTrackBinding(View root) {
        super(null, root, 0);
        viewFeedTrack = root.findViewById(R.id.viewFeedTrack);
    }

    /**
     * The root is inflated detached and appended to parent only when attachToParent is true, in
     * which case parent must be non-null.
     */
    public static LayoutListItemFeedTrackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_feed_track, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemFeedTrackBinding(root);
    }
}
