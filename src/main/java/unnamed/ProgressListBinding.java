/*
 * Binds a ConstraintLayout root that includes the layout_progress_default layout, together with a
 * TextView and a RecyclerView. The included ProgressDefaultBinding is driven together with this
 * one: invalidateAll, executeBindings and hasPendingBindings each also act on
 * layoutProgressHolder.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.battleme.R;

public class ProgressListBinding extends ListBinding {

    public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(4);

    public static final SparseIntArray viewIdMap;

    static {
        // The include sits inside the root (slot 0) and fills slot 1 with a binding for
        // layout_progress_default.
        includes.setIncludes(0, new String[]{"layout_progress_default"},
                new int[]{1}, new int[]{R.layout.layout_progress_default});

        viewIdMap = new SparseIntArray();
        // These two raw view ids fill slots 2 and 3, which the constructor reads as the TextView
        // and the RecyclerView.
        viewIdMap.put(2131297466, 2);
        viewIdMap.put(2131297086, 3);
    }

    public final ConstraintLayout rootLayout;

    public long mDirtyFlags = -1;

    public ProgressListBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4
                , includes, viewIdMap));
    }

    public ProgressListBinding(DataBindingComponent bindingComponent, View root, Object[] bindingsUnchecked) {
        // The 1 means one observed local field. Slot 1 is the included binding, slot 3 is the list
        // and slot 2 is the text.
        super(bindingComponent, root, 1
                , (ProgressDefaultBinding) bindingsUnchecked[1]
                , (RecyclerView) bindingsUnchecked[3]
                , (TextView) bindingsUnchecked[2]);
        rootLayout = (ConstraintLayout) bindingsUnchecked[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // The included layout is rebound in the same pass as this binding.
        ViewDataBinding.executeBindingsOn(layoutProgressHolder);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending rebind in the included layout counts as pending here too.
        if (layoutProgressHolder.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // The included binding is invalidated before the rebind request, so both are refreshed
        // together.
        layoutProgressHolder.invalidateAll();
        requestRebind();
    }

}
