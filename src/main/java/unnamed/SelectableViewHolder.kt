package unnamed

import android.view.View
import androidx.databinding.ViewDataBinding

abstract class SelectableViewHolder<T, BindingType : ViewDataBinding>(binding : BindingType) : BaseViewHolder<T, BindingType>(binding){
    /**
     * Starts unselected. contentView stays null until a subclass sets it.
     */
    var selected : Boolean = false
    var contentView :View ?= null

    /** Selected rows (BeatsAdapter's beats) can be swiped away. */
    fun isSwipeable() = selected
}
