/*
 * Data-binding class for a profile achievement row that exposes its image and label views. The
 * static inflate methods build it from the not-reached achievement layout. The short overload
 * supplies the default component from DataBindingDefaults. The deprecated overload passes the
 * given component to ViewDataBinding.inflateInternal, and z decides whether the row is attached to
 * the parent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenratra.battleme.R;

public abstract class ProfileAchievementBinding extends ViewDataBinding {
    public final ImageView imageView;
    public final TextView label;

    public ProfileAchievementBinding(Object obj, View view, int i, ImageView imageView, TextView textView) {
        super(obj, view, i);
        this.imageView = imageView;
        this.label = textView;
    }

    public static ProfileAchievementBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingDefaults.getDefaultComponent());
    }

    @Deprecated
    public static ProfileAchievementBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return (ProfileAchievementBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.layout_list_item_profile_achievement_not_reached, viewGroup, z, obj);
    }
}
