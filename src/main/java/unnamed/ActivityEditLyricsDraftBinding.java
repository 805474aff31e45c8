/*
 * Binds the views of the activity_edit_lyrics_draft layout once, by id, so screen code reads
 * fields instead of searching the view tree. inflate builds the tree, attaches it to the parent
 * only when asked, and hands the root to the private constructor, which looks up each view;
 * getRoot gives back that same root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenratra.battleme.R;

/** Binding of the layout activity_edit_lyrics_draft: the views the code uses, bound by id. */
public class ActivityEditLyricsDraftBinding {
    private final View root;
    public final ImageView ivPlayPause;
    public final TextView tvBeatName;
    public final Button btnChooseBeat;
    public final SeekBar seekBarPlayback;
    public final LayoutProgressDefaultBinding layoutProgress;

    private ActivityEditLyricsDraftBinding(View root) {
        this.root = root;
        ivPlayPause = root.findViewById(R.id.ivPlayPause);
        tvBeatName = root.findViewById(R.id.tvBeatName);
        btnChooseBeat = root.findViewById(R.id.btnChooseBeat);
        seekBarPlayback = root.findViewById(R.id.seekBarPlayback);
        // The included progress layout gets its own binding, built from the view found under
        // layoutProgress.
        layoutProgress = LayoutProgressDefaultBinding.bind(root.findViewById(R.id.layoutProgress));
    }

    public View getRoot() {
        return root;
    }

    public static ActivityEditLyricsDraftBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false lets the parent shape the layout params; adding by hand then
        // attaches only on request, and a null parent fails there.
        View root = inflater.inflate(R.layout.activity_edit_lyrics_draft, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ActivityEditLyricsDraftBinding(root);
    }
}
