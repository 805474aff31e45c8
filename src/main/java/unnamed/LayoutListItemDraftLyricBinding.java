/*
 * Inflates layout_list_item_draft_lyrics and keeps the date, lyrics preview, beat name and select
 * icon views. Each is found once by id, so a row can fill them directly.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

/** Binding of the layout layout_list_item_draft_lyrics: the views the code uses, bound by id. */
public class LayoutListItemDraftLyricBinding extends ViewDataBinding {
    public final TextView tvDate;
    public final TextView tvLyricsPreview;
    public final TextView tvBeatName;
    public final ImageView ivSelect;

    /**
     * ViewDataBinding gets no component and no observed fields. A lookup for an id missing from
     * the layout returns null, so that field stays null.
     */
    private LayoutListItemDraftLyricBinding(View root) {
        super(null, root, 0);
        tvDate = root.findViewById(R.id.tvDate);
        tvLyricsPreview = root.findViewById(R.id.tvLyricsPreview);
        tvBeatName = root.findViewById(R.id.tvBeatName);
        ivSelect = root.findViewById(R.id.ivSelect);
    }

    public static LayoutListItemDraftLyricBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_list_item_draft_lyrics, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutListItemDraftLyricBinding(root);
    }
}
