/*
 * Inflates layout_list_view_load_more_footer, a footer whose one tracked view is the progress bar
 * found by id at construction.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_view_load_more_footer: the views the code uses, bound by id. */
public class ItemLoadMoreBinding extends ViewDataBinding {
    public final ProgressBar viewProgressLoadMore;

    private ItemLoadMoreBinding(View root) {
        super(null, root, 0);
        viewProgressLoadMore = root.findViewById(R.id.viewProgressLoadMore);
    }

    /**
     * The footer is inflated against parent without attaching, then added only when attachToParent
     * is true. A null parent with true throws.
     */
    public static ItemLoadMoreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_view_load_more_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemLoadMoreBinding(root);
    }
}
