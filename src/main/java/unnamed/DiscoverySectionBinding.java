/*
 * Gives a discovery users section its header container and its RecyclerView of items, both found
 * by id in the constructor. inflate makes the section from
 * layout_list_item_discovery_section_users and returns the binding; getRoot comes from
 * ViewDataBinding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_discovery_section_users: the views the code uses, bound by id. */
public class DiscoverySectionBinding extends ViewDataBinding {
    public final LinearLayout containerHeader;
    public final RecyclerView rvItems;

    private DiscoverySectionBinding(View root) {
        // Called with no binding component and no observed fields, so nothing is rebound and the
        // fields are plain view handles.
        super(null, root, 0);
        containerHeader = root.findViewById(R.id.containerHeader);
        rvItems = root.findViewById(R.id.rvItems);
    }

    public static DiscoverySectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_discovery_section_users, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DiscoverySectionBinding(root);
    }
}
