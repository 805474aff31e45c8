package unnamed

import android.view.View
import androidx.databinding.ViewDataBinding

abstract class SelectableViewHolder<T, BindingType : ViewDataBinding>(binding : BindingType) : BaseViewHolder<T, BindingType>(binding){
    /**
     * Starts unselected. contentView stays null until a subclass sets it.
     */
    var selected : Boolean = false
    var contentView :View ?= null

    /** A selected row is one the user may swipe away. */
    fun isSwipeable(): Boolean = selected
}
