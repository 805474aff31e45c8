/*
 * Inflates layout_list_item_profile_achievement_make and keeps its icon and title views, found
 * once by id. Unlike the achievement row, it has no value view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_profile_achievement_make: the views the code uses, bound by id. */
public class LayoutListItemProfileAchievementMakeBinding extends ViewDataBinding {
    public final ImageView ivIcon;
    public final TextView tvTitle;

    private LayoutListItemProfileAchievementMakeBinding(View root) {
        super(null, root, 0);
        ivIcon = root.findViewById(R.id.ivIcon);
        tvTitle = root.findViewById(R.id.tvTitle);
    }

    /**
     * parent shapes the layout params during inflation. The root is added to it here only when
     * attachToParent is true, so true with a null parent throws.
     */
    public static LayoutListItemProfileAchievementMakeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_profile_achievement_make, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemProfileAchievementMakeBinding(root);
    }
}
