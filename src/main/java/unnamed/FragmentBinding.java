/*
 * Data-binding class for a fragment layout that binds only a FrameLayout named container and no
 * values, so a rebind merely zeroes the dirty flag. The short constructor gathers the root's views
 * into a one-element array for the full constructor. The full constructor sets the root tag and
 * calls invalidateAll, which leaves the binding pending.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public class FragmentBinding extends FragmentBindingBase {

    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    public static final SparseIntArray VIEWS_WITH_IDS = null;
    /**
     * -1 sets every bit, so hasPendingBindings is true from the start, before invalidateAll
     * narrows it to 1.
     */
    public long dirtyFlags = -1;

    public FragmentBinding(DataBindingComponent bindingComponent, View root) {
        // 1 is the number of bound views collected; bindings[0] is then cast to the FrameLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                1, INCLUDES, VIEWS_WITH_IDS));
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    public FragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
      , (FrameLayout) bindings[0]);
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
