// Stand-in for androidx.databinding.ViewDataBinding of the data-binding runtime (androidx.databinding:
// databinding-runtime, not served): the base class of the app's hand-written binding classes, keeping the
// root view of the bound layout.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
