/*
 * Data binding for a constraint layout holding three images and a text view, with no bound
 * variables. A static table maps each child view id to a slot in the bindings array. The
 * constructor hands slots 1 to 4 to the parent class, keeps slot 0 as the root layout, then marks
 * the binding dirty. executeBindings only clears the dirty flags.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

public class VsContentBinding
  extends ContentBinding
{
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Starts with all bits set, so the binding stays pending until the first executeBindings;
   * invalidateAll sets it back to 1.
   */
  public long mDirtyFlags = -1L;
  public final ConstraintLayout rootLayout;
  /**
   * The slot numbers here must match the casts in the constructor, or the wrong view reaches the
   * parent class.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  static
  {
    sViewsWithIds.put(R.id.ivContentFirst, 1);
    sViewsWithIds.put(R.id.ivContentSecond, 2);
    sViewsWithIds.put(R.id.ivVs, 3);
    sViewsWithIds.put(R.id.tvFeat, 4);
  }
  
  public VsContentBinding(DataBindingComponent bindingComponent, View root)
  {
    // Five slots: the root layout in slot 0 plus the four ids from the table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  
  public VsContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings)
  {
    super(bindingComponent, root, 0, (ImageView)bindings[1], (ImageView)bindings[2], (ImageView)bindings[3], (TextView)bindings[4]);
    this.rootLayout = (ConstraintLayout)bindings[0];
    // The root's tag is cleared before setRootTag records this binding on the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  public void executeBindings()
  {
    synchronized (this)
    {
      mDirtyFlags = 0L;
      return;
    }
  }
  
  @Override
  public boolean hasPendingBindings()
  {
    synchronized (this)
    {
      if (mDirtyFlags != 0L) {
        return true;
      }
      return false;
    }
  }
  
  @Override
  public void invalidateAll()
  {
    synchronized (this)
    {
      mDirtyFlags = 1L;
    }
    // The rebind is requested only after the lock is released.
    requestRebind();
  }
}
