package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.zenratra.battleme.R;

/** Binding of an included layout progressbar_transparent: the views the code uses, bound by id. */
public class ProgressbarTransparentBinding {
    public final FrameLayout progressContainer;

    private ProgressbarTransparentBinding(View root) {
        progressContainer = root.findViewById(R.id.progressContainer);
    }

    public static ProgressbarTransparentBinding bind(View root) {
        return new ProgressbarTransparentBinding(root);
    }
}
