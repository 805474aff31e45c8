/*
 * Inflates layout_list_item_judge_select and keeps its avatar and title views. Each is found once
 * by id, so a judge row can fill them without further lookups.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_judge_select: the views the code uses, bound by id. */
public class LayoutListItemJudgeSelectBinding extends ViewDataBinding {
    public final ImageView ivAvatar;
    public final TextView tvTitle;

    private LayoutListItemJudgeSelectBinding(View root) {
        super(null, root, 0);
        ivAvatar = root.findViewById(R.id.ivAvatar);
        tvTitle = root.findViewById(R.id.tvTitle);
    }

    /**
     * With false, parent is used only for the layout params and the caller places root. With true,
     * root is appended here.
     */
    public static LayoutListItemJudgeSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_judge_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemJudgeSelectBinding(root);
    }
}
