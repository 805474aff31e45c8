/*
 * Inflates one row of the top list and keeps its views, each found once by id in the constructor
 * and exposed as public final fields for the code that fills the row. The fields cover rank,
 * avatar, two titles with small icons, score and rank changes, a playback control, action, more
 * and expand buttons, and an expanded container with total points, previous position and an info
 * icon. Being a ViewDataBinding with no component and no observed fields, it binds no data itself.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

import de.hdodenhof.circleimageview.CircleImageView;

/** Binding of the layout layout_list_item_top_one_row: the views the code uses, bound by id. */
public class TopOneRowBinding extends ViewDataBinding {
    public final LinearLayout containerRow;
    public final LinearLayout containerRowMain;
    public final TextView tvRank;
    public final CircleImageView ivAvatar;
    public final CircleImageView ivIconSmallOne;
    public final ImageView ivVs;
    public final CircleImageView ivIconSmallSecond;
    public final TextView tvTitleOne;
    public final LinearLayout containerTitleSecond;
    public final TextView tvTitleSecond;
    public final TextView tvScoreDiff;
    public final TextView tvNew;
    public final TextView tvRankDiff;
    public final ImageView ivRatingArrow;
    public final FrameLayout containerPlayback;
    public final ProgressBar progressPlayback;
    public final ImageView ivPlayPause;
    public final TextView tvAction;
    public final ImageView ivMore;
    public final ImageView ivExpandArrow;
    public final LinearLayout containerExpanded;
    public final TextView tvTotalPtsValue;
    public final LinearLayout groupPrevPosition;
    public final TextView tvPositionPrevValue;
    public final ImageView ivInfo;

    /**
     * Each lookup searches the inflated root by id; an id missing from the layout leaves its field
     * null, so a layout change must keep every id used here.
     */
    private TopOneRowBinding(View root) {
        // A null binding component and zero local fields mean the base class tracks nothing and
        // never re-binds the row on its own.
        super(null, root, 0);
        containerRow = root.findViewById(R.id.containerRow);
        containerRowMain = root.findViewById(R.id.containerRowMain);
        tvRank = root.findViewById(R.id.tvRank);
        ivAvatar = root.findViewById(R.id.ivAvatar);
        ivIconSmallOne = root.findViewById(R.id.ivIconSmallOne);
        ivVs = root.findViewById(R.id.ivVs);
        ivIconSmallSecond = root.findViewById(R.id.ivIconSmallSecond);
        tvTitleOne = root.findViewById(R.id.tvTitleOne);
        containerTitleSecond = root.findViewById(R.id.containerTitleSecond);
        tvTitleSecond = root.findViewById(R.id.tvTitleSecond);
        tvScoreDiff = root.findViewById(R.id.tvScoreDiff);
        tvNew = root.findViewById(R.id.tvNew);
        tvRankDiff = root.findViewById(R.id.tvRankDiff);
        ivRatingArrow = root.findViewById(R.id.ivRatingArrow);
        containerPlayback = root.findViewById(R.id.containerPlayback);
        progressPlayback = root.findViewById(R.id.progressPlayback);
        ivPlayPause = root.findViewById(R.id.ivPlayPause);
        tvAction = root.findViewById(R.id.tvAction);
        ivMore = root.findViewById(R.id.ivMore);
        ivExpandArrow = root.findViewById(R.id.ivExpandArrow);
        containerExpanded = root.findViewById(R.id.containerExpanded);
        tvTotalPtsValue = root.findViewById(R.id.tvTotalPtsValue);
        groupPrevPosition = root.findViewById(R.id.groupPrevPosition);
        tvPositionPrevValue = root.findViewById(R.id.tvPositionPrevValue);
        ivInfo = root.findViewById(R.id.ivInfo);
    }

    public static TopOneRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so parent, when given, supplies the layout params; addView then
        // attaches it, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.layout_list_item_top_one_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new TopOneRowBinding(root);
    }
}
