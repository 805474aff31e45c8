/*
 * Inflates layout_list_item_profile_achievement and keeps its icon, value and title views, each
 * looked up once by id. The private constructor makes inflate the only way in.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_profile_achievement: the views the code uses, bound by id. */
public class LayoutListItemProfileAchievementBinding extends ViewDataBinding {
    public final ImageView ivIcon;
    public final TextView tvValue;
    public final TextView tvTitle;

    private LayoutListItemProfileAchievementBinding(View root) {
        super(null, root, 0);
        ivIcon = root.findViewById(R.id.ivIcon);
        tvValue = root.findViewById(R.id.tvValue);
        tvTitle = root.findViewById(R.id.tvTitle);
    }

    /**
     * The root is inflated detached against parent and appended only when attachToParent is true,
     * which fails on a null parent.
     */
    public static LayoutListItemProfileAchievementBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_profile_achievement, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemProfileAchievementBinding(root);
    }
}
