/*
 * Binds a layout made of a ConstraintLayout root, a header view, a DiscoveryBattleView and a
 * RecyclerView, with no data variables. mDirtyFlags tracks whether a rebind is pending:
 * invalidateAll sets it and requests a rebind, executeBindings only clears it, and
 * hasPendingBindings reports it.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.battleme.R;
import com.zenratra.battleme.section.discovery.battle.view.DiscoveryBattleView;

public class DiscoveryBattleBinding extends BattleBinding {

    public static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to slots in the bindings array; slot 0 is the root, found without an id.
     */
    public static final SparseIntArray viewIdMap;

    @Override
    public void executeBindings() {
        synchronized (this) {
            // No expressions are bound, so executing only clears the dirty state.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.containerHeader, 1);
        viewIdMap.put(R.id.viewBattleWinner, 2);
        viewIdMap.put(R.id.rvContent, 3);
    }

    public long mDirtyFlags = -1;

    public DiscoveryBattleBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots are mapped: root, header, winner view and list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewIdMap));
    }

    public DiscoveryBattleBinding(DataBindingComponent bindingComponent, View root, Object[] bindingsUnchecked) {
        // The 0 means the binding observes no local fields. The array slots are passed in the
        // order the superclass constructor expects.
        super(bindingComponent, root, 0
                , (View) bindingsUnchecked[1]
                , (ConstraintLayout) bindingsUnchecked[0]
                , (RecyclerView) bindingsUnchecked[3]
                , (DiscoveryBattleView) bindingsUnchecked[2]);
        // The root tag is cleared and the binding is attached to root before the first
        // invalidation.
        this.containerRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
