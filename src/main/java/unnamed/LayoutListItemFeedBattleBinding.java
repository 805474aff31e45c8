/*
 * Inflates layout_list_item_feed_battle, whose only tracked view is a FeedBattleView found by id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;
import com.zenratra.battleme.section.feed.view.FeedBattleView;

/** Binding of the layout layout_list_item_feed_battle: the views the code uses, bound by id. */
public class LayoutListItemFeedBattleBinding extends ViewDataBinding {
    public final FeedBattleView viewFeedBattle;

    private LayoutListItemFeedBattleBinding(View root) {
        super(null, root, 0);
        viewFeedBattle = root.findViewById(R.id.viewFeedBattle);
    }

    /**
     * parent supplies the layout params at inflation. The root is added to it only when
     * attachToParent is true, and the binding wraps root either way.
     */
    public static LayoutListItemFeedBattleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_feed_battle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemFeedBattleBinding(root);
    }
}
