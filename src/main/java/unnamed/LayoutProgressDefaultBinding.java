package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.zenratra.battleme.R;

/** Binding of an included layout layout_progress_default: the views the code uses, bound by id. */
public class LayoutProgressDefaultBinding {
    public final FrameLayout flProgress;

    private LayoutProgressDefaultBinding(View root) {
        flProgress = root.findViewById(R.id.flProgress);
    }

    public static LayoutProgressDefaultBinding bind(View root) {
        return new LayoutProgressDefaultBinding(root);
    }
}
