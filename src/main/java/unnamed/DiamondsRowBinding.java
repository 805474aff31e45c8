/*
 * Binding for a row layout that maps its views by id to fixed slots and hands them to the base
 * binding. No variables are bound, so executeBindings only clears the dirty flags. Those flags are
 * set by the initial value and by invalidateAll, which the constructor also calls.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DiamondsRowBinding extends DiamondsRowBindingBase {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    public final ConstraintLayout rootLayout;
    /**
     * Starts at -1, with all bits set, so the binding reports pending work until executeBindings
     * first runs.
     */
    public long mDirtyFlags = -1L;

    @Override
    public void executeBindings() {
        synchronized (this) {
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

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    static {
        // Each id maps to its slot in the bindings array. Slot 0 is the root layout, which needs
        // no id entry.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.tvRank, 1);
        sViewsWithIds.put(R.id.containerRowMain, 2);
        sViewsWithIds.put(R.id.ivAvatar, 3);
        sViewsWithIds.put(R.id.tvNickname, 4);
        sViewsWithIds.put(R.id.ivDiamonds, 5);
        sViewsWithIds.put(R.id.tvDiamonds, 6);
    }

    public DiamondsRowBinding(DataBindingComponent dataBindingComponent, View view) {
        // Seven slots: the root plus the six mapped views.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 7, sIncludes, sViewsWithIds));
    }

    public DiamondsRowBinding(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        // Slots are passed in the base constructor's order: container 2, avatar 3, diamonds image
        // 5, diamonds text 6, rank 1, nickname 4.
        super(dataBindingComponent, view, 0, (ConstraintLayout) bindings[2], (CircleImageView) bindings[3],
                (ImageView) bindings[5], (TextView) bindings[6], (TextView) bindings[1], (TextView) bindings[4]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
