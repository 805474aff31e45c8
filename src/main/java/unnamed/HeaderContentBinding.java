/*
 * Binds a layout rooted in a ConstraintLayout holding a header view and a RecyclerView. It has no
 * bindable variables, so only a dirty-flag word guarded by the instance lock changes. The
 * constructor hands the three views to the superclass and then calls r, which sets the flags to 1;
 * p reports pending work while they are nonzero, and g resets them to 0.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

public class HeaderContentBinding extends DiscoverySectionBinding {

    public static final ViewDataBinding.e sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.containerHeader, 1);
        sViewsWithIds.put(R.id.rvContent, 2);
    }

    public HeaderContentBinding(DataBindingComponent bindingComponent, View view) {
        // The count 3 covers the root at index 0 plus the two ids registered above at indices 1
        // and 2, which the next constructor reads back.
        this(bindingComponent, view, ViewDataBinding.u(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }
    public HeaderContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        );
        this.containerHeader.setTag(null);
        z(root);
        r();
    }

    @Override
    public void r() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        x();
    }

    @Override
    public boolean p() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // No variables to bind; only clears the dirty flags.
    @Override
    public void g() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
