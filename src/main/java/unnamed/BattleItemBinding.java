/*
 * Holds the one view of a discovery battle list item that the code reaches, the
 * DiscoveryBattleView, found by id once when the binding is made; inflate builds the row and can
 * attach it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;
import com.zenratra.battleme.section.discovery.battle.view.DiscoveryBattleView;

/** Binding of the layout layout_list_item_discovery_battle: the views the code uses, bound by id. */
public class BattleItemBinding extends ViewDataBinding {
    public final DiscoveryBattleView battleView;

    private BattleItemBinding(View root) {
        super(null, root, 0);
        battleView = root.findViewById(R.id.battleView);
    }

    public static BattleItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the parent only lends layout params; attaching is done by hand
        // below, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_list_item_discovery_battle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new BattleItemBinding(root);
    }
}
