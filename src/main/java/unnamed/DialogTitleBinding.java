/*
 * Holds the root of the dialog title layout and its one TextView, tvTitle, found by id when the
 * binding is made. Since the constructor is private, inflate is the only way to build one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenratra.battleme.R;

/** Binding of the layout layout_dialog_title: the views the code uses, bound by id. */
public class DialogTitleBinding {
    private final View root;
    public final TextView tvTitle;

    private DialogTitleBinding(View root) {
        this.root = root;
        tvTitle = root.findViewById(R.id.tvTitle);
    }

    public View getRoot() {
        return root;
    }

    public static DialogTitleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_dialog_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogTitleBinding(root);
    }
}
