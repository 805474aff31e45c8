/*
 * Holds the drafts page's swipe-refresh layout, its RecyclerViewWithEmptyView of drafts and the
 * empty-state text, each found by id in the constructor. inflate makes the page from
 * fragment_drafts_page and returns the binding; getRoot gives the same root the fields were found
 * in.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.ui.view.RecyclerViewWithEmptyView;

/** Binding of the layout fragment_drafts_page: the views the code uses, bound by id. */
public class FragmentDraftsPageBinding {
    private final View root;
    public final SwipeRefreshLayout viewSwipeRefreshLayout;
    public final RecyclerViewWithEmptyView rvData;
    public final TextView tvEmptyView;

    private FragmentDraftsPageBinding(View root) {
        this.root = root;
        viewSwipeRefreshLayout = root.findViewById(R.id.viewSwipeRefreshLayout);
        rvData = root.findViewById(R.id.rvData);
        tvEmptyView = root.findViewById(R.id.tvEmptyView);
    }

    public View getRoot() {
        return root;
    }

    public static FragmentDraftsPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is handled by hand after inflating, so the root kept by the binding is
        // always the page and never the parent.
        View root = inflater.inflate(R.layout.fragment_drafts_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentDraftsPageBinding(root);
    }
}
