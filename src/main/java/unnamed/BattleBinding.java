/*
 * Binding of a discovery battles list item. inflate builds the view tree, adds it to the parent
 * only when asked, and the private constructor looks up the header container, battle view and item
 * list by id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.battleme.R;
import com.zenratra.battleme.section.discovery.battle.view.DiscoveryBattleView;

/** Binding of the layout layout_list_item_discovery_section_battles: the views the code uses, bound by id. */
public class BattleBinding extends ViewDataBinding {
    public final LinearLayout containerHeader;
    public final DiscoveryBattleView battleView;
    public final RecyclerView rvItems;

    private BattleBinding(View root) {
        // No binding component and zero observed fields are passed to ViewDataBinding.
        super(null, root, 0);
        containerHeader = root.findViewById(R.id.containerHeader);
        battleView = root.findViewById(R.id.battleView);
        rvItems = root.findViewById(R.id.rvItems);
    }

    public static BattleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the layout params here; attachToParent with a null parent fails
        // at addView.
        View root = inflater.inflate(R.layout.layout_list_item_discovery_section_battles, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new BattleBinding(root);
    }
}
