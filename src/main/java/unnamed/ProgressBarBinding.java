/*
 * Data binding for a layout whose only mapped view is a progress bar and which has no bound
 * variables. The constructor maps one view, clears its tag, records the binding on the root and
 * marks it dirty. executeBindings only clears the dirty flags, so hasPendingBindings turns false
 * after the first rebind.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ProgressBarBinding
  extends ItemLoadMoreBinding
{
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Starts with all bits set, so the binding reads as pending even before invalidateAll sets it to
   * 1.
   */
  public long mDirtyFlags = -1L;
  public static final SparseIntArray sViewsWithIds = null;
  
  public ProgressBarBinding(DataBindingComponent bindingComponent, View root)
  {
    // 1 is the number of views to map. With no includes and no id table, the view in slot 0 is the
    // one handed to the parent class as its progress bar.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  
  public ProgressBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings)
  {
    super(bindingComponent, root, 0, (ProgressBar)bindings[0]);
    progressBar.setTag(null);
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
    // The flag is set inside the lock, and the rebind is requested only after the lock is
    // released.
    requestRebind();
  }
}
