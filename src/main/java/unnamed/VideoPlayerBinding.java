/*
 * Inflates the video player screen and keeps its player view, title, and back and play-pause
 * buttons, each found once by id. It extends no base binding, so the root is held here and handed
 * out by getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.zenratra.battleme.R;

/** Binding of the layout fragment_video_player: the views the code uses, bound by id. */
public class VideoPlayerBinding {
    private final View root;
    public final PlayerView playerView;
    public final ImageView buttonBack;
    public final TextView textTitle;
    public final ImageView buttonPlayPause;

    private VideoPlayerBinding(View root) {
        this.root = root;
        playerView = root.findViewById(R.id.playerView);
        buttonBack = root.findViewById(R.id.buttonBack);
        textTitle = root.findViewById(R.id.textTitle);
        buttonPlayPause = root.findViewById(R.id.buttonPlayPause);
    }

    public View getRoot() {
        return root;
    }

    public static VideoPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so parent, when given, supplies the layout params; addView then
        // attaches it, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_video_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new VideoPlayerBinding(root);
    }
}
