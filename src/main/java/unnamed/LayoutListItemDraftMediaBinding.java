/*
 * Inflates layout_list_item_draft_media and keeps seven views: a picture, play/pause icon, title,
 * description, beat name, select button and more icon, each resolved by id once. Only inflate
 * builds instances.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_draft_media: the views the code uses, bound by id. */
public class LayoutListItemDraftMediaBinding extends ViewDataBinding {
    public final ImageView ivPicture;
    public final ImageView ivPlayPause;
    public final TextView tvTitle;
    public final TextView tvDescription;
    public final TextView tvBeatName;
    public final ImageView btnSelect;
    public final ImageView ivMore;

    /**
     * Lookups run once here and the fields are final, so later changes to the view tree are not
     * reflected in them.
     */
    private LayoutListItemDraftMediaBinding(View root) {
        super(null, root, 0);
        ivPicture = root.findViewById(R.id.ivPicture);
        ivPlayPause = root.findViewById(R.id.ivPlayPause);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvDescription = root.findViewById(R.id.tvDescription);
        tvBeatName = root.findViewById(R.id.tvBeatName);
        btnSelect = root.findViewById(R.id.btnSelect);
        ivMore = root.findViewById(R.id.ivMore);
    }

    /**
     * Inflation never attaches by itself; parent only lends its layout params. The root joins
     * parent only when attachToParent is true, which then requires parent to be non-null.
     */
    public static LayoutListItemDraftMediaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_draft_media, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemDraftMediaBinding(root);
    }
}
