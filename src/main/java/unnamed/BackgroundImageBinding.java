/*
 * Binds a layout whose root is a FrameLayout holding one ImageView found by id. It has no bindable
 * variables, so its only state is a dirty-flag word guarded by the instance lock. The constructor
 * passes the image view to the superclass, then r marks the binding dirty; p reports pending work
 * while the flags are nonzero, and g clears them.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

public class BackgroundImageBinding extends SingleViewBinding {

    public static final ViewDataBinding.e sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final FrameLayout mboundView0;

    /**
     * Starts with every bit set, so p reports pending work even before the constructor's call to
     * r.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.iv_background, 1);
    }

    public BackgroundImageBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.u(bindingComponent, view, 2, sIncludes, sViewsWithIds));
    }
    public BackgroundImageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
        );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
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
