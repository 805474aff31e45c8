/*
 * Abstract binding holder for a layout with an image, a progress bar and a web view; the
 * constructor passes component, root and field count to ViewDataBinding and keeps the three views.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

public abstract class WebBinding extends ViewDataBinding
  {
    public final ImageView imageView;
    public final ProgressBar progressBar;
    public final WebView webView;

    public WebBinding(Object component, View root, int localFieldCount,
                      ImageView imageView, ProgressBar progressBar, WebView webView)
      {
        super(component, root, localFieldCount);
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.webView = webView;
      }
  }
