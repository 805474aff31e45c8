/*
 * Inflates the beat_list_item layout and holds direct references to thirteen of its views. Each
 * view is found by id once, so a list row can update it without searching the view tree again. The
 * constructor is private, so inflate is the only way to get an instance.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout beat_list_item: the views the code uses, bound by id. */
public class ItemBeatBinding extends ViewDataBinding {
    public final LinearLayout containerContent;
    public final ImageView ivAvatar;
    public final TextView tvName;
    public final TextView tvAuthor;
    public final TextView tvTags;
    public final TextView tvLabel;
    public final TextView tvPriceType;
    public final ImageView ivFavorite;
    public final ImageView ivStatus;
    public final LinearLayout containerPlayer;
    public final ProgressBar progressLoading;
    public final ImageView ivPlayPause;
    public final ImageView btnAction;

    /**
     * No binding component and zero observed fields are passed to ViewDataBinding, so nothing here
     * reacts to data changes. Any id the layout lacks leaves its field null.
     */
    private ItemBeatBinding(View root) {
        super(null, root, 0);
        containerContent = root.findViewById(R.id.containerContent);
        ivAvatar = root.findViewById(R.id.ivAvatar);
        tvName = root.findViewById(R.id.tvName);
        tvAuthor = root.findViewById(R.id.tvAuthor);
        tvTags = root.findViewById(R.id.tvTags);
        tvLabel = root.findViewById(R.id.tvLabel);
        tvPriceType = root.findViewById(R.id.tvPriceType);
        ivFavorite = root.findViewById(R.id.ivFavorite);
        ivStatus = root.findViewById(R.id.ivStatus);
        containerPlayer = root.findViewById(R.id.containerPlayer);
        progressLoading = root.findViewById(R.id.progressLoading);
        ivPlayPause = root.findViewById(R.id.ivPlayPause);
        btnAction = root.findViewById(R.id.btnAction);
    }

    /**
     * Passing false to the inflater means parent only supplies the layout params. The view is then
     * added by hand, so attachToParent true needs a non-null parent.
     */
    public static ItemBeatBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.beat_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemBeatBinding(root);
    }
}
