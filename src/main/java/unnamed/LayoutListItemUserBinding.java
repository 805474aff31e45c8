/*
 * Inflates layout_list_item_user and keeps ten views of a user row: an avatar with status, name,
 * crowns, battles, crew, location, crew role, crew member title and two action icons. Each is
 * resolved once by id, and only inflate creates instances.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.ui.view.CircleImageViewWithStatus;

/** Binding of the layout layout_list_item_user: the views the code uses, bound by id. */
public class LayoutListItemUserBinding extends ViewDataBinding {
    public final CircleImageViewWithStatus ivAvatar;
    public final TextView tvName;
    public final TextView tvCrowns;
    public final TextView tvBattles;
    public final TextView tvCrew;
    public final TextView tvLocation;
    public final TextView tvCrewRole;
    public final TextView tvCrewMemberTitle;
    public final ImageView ivAction;
    public final ImageView ivActionSecond;

    /**
     * ViewDataBinding receives no component and zero observed fields. Every field is set from one
     * lookup here and stays null if the layout lacks that id.
     */
    private LayoutListItemUserBinding(View root) {
        super(null, root, 0);
        ivAvatar = root.findViewById(R.id.ivAvatar);
        tvName = root.findViewById(R.id.tvName);
        tvCrowns = root.findViewById(R.id.tvCrowns);
        tvBattles = root.findViewById(R.id.tvBattles);
        tvCrew = root.findViewById(R.id.tvCrew);
        tvLocation = root.findViewById(R.id.tvLocation);
        tvCrewRole = root.findViewById(R.id.tvCrewRole);
        tvCrewMemberTitle = root.findViewById(R.id.tvCrewMemberTitle);
        ivAction = root.findViewById(R.id.ivAction);
        ivActionSecond = root.findViewById(R.id.ivActionSecond);
    }

    /**
     * Detached inflation takes parent's layout params without attaching. The root is appended
     * afterwards only when attachToParent is true.
     */
    public static LayoutListItemUserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemUserBinding(root);
    }
}
