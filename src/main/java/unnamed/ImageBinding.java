/*
 * Abstract binding holder that passes component, root and field count to ViewDataBinding and keeps
 * one ImageView.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class ImageBinding extends ViewDataBinding
  {
    public final ImageView imageView;

    public ImageBinding(Object component, View root, int localFieldCount, ImageView imageView)
      {
        super(component, root, localFieldCount);
        this.imageView = imageView;
      }
  }
