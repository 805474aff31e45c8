package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.zenratra.battleme.R;

/** Binding of an included layout layout_profile_background: the views the code uses, bound by id. */
public class LayoutProfileBackgroundBinding {
    private final View root;
    public final ImageView backgroundImage;

    private LayoutProfileBackgroundBinding(View root) {
        this.root = root;
        backgroundImage = root.findViewById(R.id.backgroundImage);
    }

    public View getRoot() {
        return root;
    }

    public static LayoutProfileBackgroundBinding bind(View root) {
        return new LayoutProfileBackgroundBinding(root);
    }
}
