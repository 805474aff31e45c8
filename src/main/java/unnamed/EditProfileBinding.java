/*
 * Collects the views of the edit-profile screen: app bar, toolbar, avatar, the four profile text
 * inputs and, for each of five social networks, an indicator icon beside its input. The
 * constructor finds each view by id once. The profile background is an included layout, so it is
 * kept as its own nested binding rather than as a single view. inflate creates the screen from
 * fragment_edit_profile and returns the binding, whose getRoot is the root it was built on.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.zenratra.battleme.R;

/** Binding of the layout fragment_edit_profile: the views the code uses, bound by id. */
public class EditProfileBinding {
    private final View root;
    public final AppBarLayout appBar;
    /**
     * A nested binding over the included background layout, reached through the view with id
     * backgroundLayout.
     */
    public final LayoutProfileBackgroundBinding backgroundLayout;
    public final Toolbar toolbar;
    public final ImageView avatarImage;
    public final EditText displayNameInput;
    public final EditText userNameInput;
    public final EditText locationInput;
    public final EditText bioInput;
    public final TextView socialDescription;
    public final ImageView facebookIndicator;
    public final EditText facebookInput;
    public final ImageView instagramIndicator;
    public final EditText instagramInput;
    public final ImageView youtubeIndicator;
    public final EditText youtubeInput;
    public final ImageView soundcloudIndicator;
    public final EditText soundcloudInput;
    public final ImageView twitterIndicator;
    public final EditText twitterInput;

    private EditProfileBinding(View root) {
        this.root = root;
        appBar = root.findViewById(R.id.appBar);
        // The view found here is the root of the included layout, and bind wraps it in that
        // layout's own binding, so the include must keep this id.
        backgroundLayout = LayoutProfileBackgroundBinding.bind(root.findViewById(R.id.backgroundLayout));
        toolbar = root.findViewById(R.id.toolbar);
        avatarImage = root.findViewById(R.id.avatarImage);
        displayNameInput = root.findViewById(R.id.displayNameInput);
        userNameInput = root.findViewById(R.id.userNameInput);
        locationInput = root.findViewById(R.id.locationInput);
        bioInput = root.findViewById(R.id.bioInput);
        socialDescription = root.findViewById(R.id.socialDescription);
        facebookIndicator = root.findViewById(R.id.facebookIndicator);
        facebookInput = root.findViewById(R.id.facebookInput);
        instagramIndicator = root.findViewById(R.id.instagramIndicator);
        instagramInput = root.findViewById(R.id.instagramInput);
        youtubeIndicator = root.findViewById(R.id.youtubeIndicator);
        youtubeInput = root.findViewById(R.id.youtubeInput);
        soundcloudIndicator = root.findViewById(R.id.soundcloudIndicator);
        soundcloudInput = root.findViewById(R.id.soundcloudInput);
        twitterIndicator = root.findViewById(R.id.twitterIndicator);
        twitterInput = root.findViewById(R.id.twitterInput);
    }

    public View getRoot() {
        return root;
    }

    public static EditProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false the inflated root is returned as is. Only when it is true is
        // the root added to parent, which must then be non-null.
        View root = inflater.inflate(R.layout.fragment_edit_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new EditProfileBinding(root);
    }
}
