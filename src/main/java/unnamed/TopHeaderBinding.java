/*
 * Inflates the header row of the top list and keeps its title, last-updated text and icon, and
 * score column views, each found once by id in the constructor; callers reach it only through
 * inflate.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_top_header: the views the code uses, bound by id. */
public class TopHeaderBinding extends ViewDataBinding {
    public final TextView tvHeaderTitle;
    public final TextView tvLastUpdated;
    public final ImageView ivInfoLastUpdated;
    public final LinearLayout containerScoreColumn;
    public final TextView tvScoreColumn;

    private TopHeaderBinding(View root) {
        // No binding component and no observed fields, so the base class has nothing of its own to
        // re-bind.
        super(null, root, 0);
        tvHeaderTitle = root.findViewById(R.id.tvHeaderTitle);
        tvLastUpdated = root.findViewById(R.id.tvLastUpdated);
        ivInfoLastUpdated = root.findViewById(R.id.ivInfoLastUpdated);
        containerScoreColumn = root.findViewById(R.id.containerScoreColumn);
        tvScoreColumn = root.findViewById(R.id.tvScoreColumn);
    }

    public static TopHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added by hand afterwards; a true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.layout_list_item_top_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new TopHeaderBinding(root);
    }
}
