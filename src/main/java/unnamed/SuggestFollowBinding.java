/*
 * Inflates the suggest-follow layout and holds its list and the binding of the included progress
 * layout, each looked up once when built. The constructor is private, so inflate is the only way
 * in, and getRoot hands the view to the screen.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.battleme.R;

/** Binding of the layout activity_suggest_follow: the views the code uses, bound by id. */
public class SuggestFollowBinding {
    private final View root;
    public final RecyclerView recyclerView;
    public final ProgressbarTransparentBinding includeProgress;
    private FollowUsersPresenter presenter;

    private SuggestFollowBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recyclerView);
        includeProgress = ProgressbarTransparentBinding.bind(root.findViewById(R.id.includeProgress));
    }

    public View getRoot() {
        return root;
    }

    public void setPresenter(FollowUsersPresenter presenter) {
        this.presenter = presenter;
    }

    public static SuggestFollowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and added by hand, so parent, when given, still
        // supplies the layout params; a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_suggest_follow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SuggestFollowBinding(root);
    }
}
