/*
 * Forwards ViewPager2 scroll progress to an optional PageTransformer, walking the layout manager's
 * child views and giving each an offset relative to the current page. While no transformer is set,
 * scroll events are ignored.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Locale;

public final class PageTransformerDispatcher extends ViewPager2.OnPageChangeCallback
  {
    public final LinearLayoutManager layoutManager;
    public ViewPager2.PageTransformer transformer;

    public PageTransformerDispatcher(LinearLayoutManager layoutManager)
      { this.layoutManager = layoutManager; }

    @Override
    public void a(int value)
      {}

    @Override
    public void c(int value)
      {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx)
      {
        if (transformer == null)
          {return;}

        float offset = -positionOffset;

        // Iterate layoutManager children and apply the transformation
        for (int i = 0; i < layoutManager.K(); i++)
          {
            View view = layoutManager.J(i);
            if (view == null)
              {
                // A null child stops the walk with an exception giving the index and
                // layoutManager.K().
                throw new IllegalStateException(
                    String.format(Locale.US, "LayoutManager returned a null child at pos %d/%d "
                                             + "while transforming pages",
                        i, layoutManager.K()));
              }

            int currPos = layoutManager.i0(view);
            int viewPos = currPos - position;
            // Offset is the view's i0 value minus position minus positionOffset: with position 2
            // and positionOffset 0.25, a view giving 3 gets 0.75, one giving 2 gets -0.25.
            float viewOffset = viewPos + offset;

            transformer.transformPage(view, viewOffset);
          }
      }

    public ViewPager2.PageTransformer getTransformer()
      {
        return this.transformer;
      }

    public void setTransformer(ViewPager2.PageTransformer transformer)
      { this.transformer = transformer; }
  }
