/*
 * Holds a feed page's swipe-refresh container, its RecyclerViewWithEmptyView and the empty-state
 * TextView, each found by id once in the constructor. inflate creates the page from
 * fragment_base_feed_page; whether it is attached to parent is left to attachToParent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.ui.view.RecyclerViewWithEmptyView;

/** Binding of the layout fragment_base_feed_page: the views the code uses, bound by id. */
public class FeedPageBinding {
    private final View root;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerViewWithEmptyView recyclerView;
    public final TextView emptyView;

    private FeedPageBinding(View root) {
        this.root = root;
        refreshLayout = root.findViewById(R.id.refreshLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
    }

    public View getRoot() {
        return root;
    }

    public static FeedPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Parent is given only so the root gets its layout params. The root is added below, and
        // never when attachToParent is false.
        View root = inflater.inflate(R.layout.fragment_base_feed_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FeedPageBinding(root);
    }
}
