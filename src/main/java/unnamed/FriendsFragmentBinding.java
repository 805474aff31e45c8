/*
 * Data-binding class for the layout behind FriendsBinding. It locates thirteen views in the
 * inflated tree, hands them to the superclass constructor and binds no variables. sViewsWithIds
 * maps each view id to its slot in the array that mapBindings fills, and slot 0 is the root
 * LinearLayout. invalidateAll only raises a dirty bit and requests a rebind, and executeBindings
 * just clears that bit because nothing else needs binding.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

public class FriendsFragmentBinding extends FriendsBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids map to slots 1 to 12, and the constructor casts each slot to the view type
     * FriendsBinding expects, so the numbers and the casts must change together.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.bottomSpace, 1);
        sViewsWithIds.put(R.id.tabMenuLeft, 2);
        sViewsWithIds.put(R.id.tabMenuLeftTitle, 3);
        sViewsWithIds.put(R.id.tabMenuRight, 4);
        sViewsWithIds.put(R.id.tabMenuRightTitle, 5);
        sViewsWithIds.put(R.id.vgFriendsTabs, 6);
        sViewsWithIds.put(R.id.tvFriends, 7);
        sViewsWithIds.put(R.id.rvFriends, 8);
        sViewsWithIds.put(R.id.emptyView, 9);
        sViewsWithIds.put(R.id.btnActionYellowLeft, 10);
        sViewsWithIds.put(R.id.btnShareProfileInEmpty, 11);
        sViewsWithIds.put(R.id.tvEmptyMessage, 12);
    }
    public final LinearLayout root;
    /**
     * Starts with every bit set (-1); the constructor then narrows it to 1 through invalidateAll.
     */
    public long mDirtyFlags = -1L;

    public FriendsFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // 13 is the slot count: the root plus the twelve mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public FriendsFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings){
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            );
        this.root = (android.widget.LinearLayout) bindings[0];
        // The root's layout tag is cleared before setRootTag attaches this binding to the root
        // view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags in this class holds this object's lock.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }


}
