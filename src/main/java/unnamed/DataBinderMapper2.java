/*
 * Data-binding mapper whose layout table starts empty, so neither lookup returns a binding and no
 * dependent mappers are reported. A layout id with a positive table entry only adds a check that
 * the view carries a tag.
 */
package unnamed;

import android.util.SparseIntArray;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapper2 extends DataBinderMapper
  {
    public static final SparseIntArray layoutIds;

    static
      {
        SparseIntArray layouts = new SparseIntArray(0);
        layoutIds = layouts;
      }

    @Override
    public List<DataBinderMapper> collectDependencies()
      {
        return new ArrayList<>(0);
      }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, android.view.View view, int layoutId)
      {
        if (layoutIds.get(layoutId) > 0)
          {
            if (view.getTag() == null)
              {throw new RuntimeException("view must have a tag");}
          }
        return null;
      }

    @Override
    public ViewDataBinding getDataBinderForViews(DataBindingComponent component, android.view.View[] views, int layoutId)
      {
        // A null or empty array returns null before views[0] is read; only the first view's tag is
        // checked.
        if (views == null || views.length == 0)
          {return null;}
        android.view.View vTag = views[0];
        if (layoutIds.get(layoutId) > 0)
          {
            if (vTag.getTag() == null)
              {throw new RuntimeException("view must have a tag");}
          }
        return null;
      }

  }
