/*
 * Gives the hashtag details screen its description text, share button, tab row and view pager,
 * each found by id once in the constructor. inflate makes the screen from fragment_hashtag_details
 * and returns the binding; the private constructor leaves inflate as the only way to build one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenratra.battleme.R;

/** Binding of the layout fragment_hashtag_details: the views the code uses, bound by id. */
public class HashTagDetailsBinding {
    private final View root;
    public final TextView descriptionText;
    public final ImageView shareButton;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    private HashTagDetailsBinding(View root) {
        this.root = root;
        descriptionText = root.findViewById(R.id.descriptionText);
        shareButton = root.findViewById(R.id.shareButton);
        tabLayout = root.findViewById(R.id.tabLayout);
        viewPager = root.findViewById(R.id.viewPager);
    }

    public View getRoot() {
        return root;
    }

    public static HashTagDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the root itself comes back. With attachToParent true it is then
        // added, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_hashtag_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new HashTagDetailsBinding(root);
    }
}
