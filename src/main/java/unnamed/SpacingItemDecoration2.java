/*
 * Adds horizontal gaps around the items of a RecyclerView. The outer items get the edge spacing on
 * their outer side, and each inner boundary gets half the spacing from each neighbour.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration2
  extends RecyclerView.ItemDecoration
{
  public final int edgeSpacing;
  public final int spacing;
  
  public SpacingItemDecoration2(int edgeSpacingSize, int spacingSize)
  {
    // Both arguments are dimension resources, turned into pixels once, here.
    edgeSpacing = UiUtils.getDimensionPixels(edgeSpacingSize);
    spacing = UiUtils.getDimensionPixels(spacingSize);
  }
  
  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
  {
    RecyclerView.Adapter adapter = parent.getAdapter();
    int position = parent.getChildAdapterPosition(view);
    int itemCount = adapter.getItemCount();
    // Positions outside the adapter's range, such as −1 for a view being removed, fall through to
    // the default offsets.
    if ((position >= 0) && (position < itemCount))
    {
      // First and last items get the edge spacing, the rest share half the gap on each side
      int halfSpacing = spacing / 2;
      // Example: a spacing of 16 with three items gives 8 on each side of a boundary, 16 in total,
      // and a single item gets the edge spacing on both sides. An odd spacing of 15 halves to 7,
      // leaving a gap of 14.
      outRect.left = position == 0 ? edgeSpacing : halfSpacing;
      outRect.right = position == itemCount - 1 ? edgeSpacing : halfSpacing;
      return;
    }
    super.getItemOffsets(outRect, view, parent, state);
  }
}
