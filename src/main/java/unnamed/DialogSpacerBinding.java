/*
 * Wraps the root of the dialog spacer layout, which has no views the code reaches by id, so
 * getRoot is all it gives.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenratra.battleme.R;

/** Binding of the layout layout_dialog_spacer: the views the code uses, bound by id. */
public class DialogSpacerBinding {
    private final View root;

    private DialogSpacerBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public static DialogSpacerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching is kept out of this call so the root handed to the binding is always the
        // spacer itself, not the parent.
        View root = inflater.inflate(R.layout.layout_dialog_spacer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogSpacerBinding(root);
    }
}
