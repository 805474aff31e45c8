/*
 * Lazily builds one PopupWindow from the rhymes layout and reuses it for every show. showRhymes
 * creates and positions the window on first use or after a dismissal, then updates the progress
 * bar, rhymes text and empty-state text. setLoading toggles only the progress bar, and hidePopup
 * clears the text before dismissing. The dismiss listener must be set before the popup is first
 * created, because it is attached only at creation.
 */
package unnamed

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.zenratra.battleme.R

/**
 * Popup with rhymes TextView, Progress and ImageView(X) to close.
 */
class RhymesPopup {

    /**
     * Assigned together with popupView only in createPopupView and never reset, so the first
     * window lives as long as this object.
     */
    private var popupWindow: PopupWindow? = null
    private var popupView: View? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null

    /**
     * Create helper internal popup view to be shown later
     */
    fun createPopupView(context: Context): View {
        // Once inflated, the cached view is returned even when a different context is passed.
        popupView?.let {
            return it
        }

        val view = LayoutInflater
                .from(context)
                .inflate(R.layout.layout_rhymes, null)
        popupWindow = PopupWindow(view, MATCH_PARENT, WRAP_CONTENT).apply {
            animationStyle = R.style.TooltipPopupAnimation
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            setOnDismissListener(dismissListener)
        }
        popupView = view

        // Setup Clickable Span for text view
        view.findViewById<TextView>(R.id.tvRhymes).apply {
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Setup click listener for ImageView with X
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            popupWindow?.dismiss()
        }

        return view
    }

    fun hidePopup(): Boolean {
        // The text is cleared even when the popup is not showing; the result tells the caller
        // whether a dismiss actually happened.
        popupView?.findViewById<TextView>(R.id.tvRhymes)?.text = null

        return if (isShowing) {
            popupWindow?.dismiss()
            true
        } else {
            false
        }
    }

    val isShowing: Boolean
        get() = popupWindow?.isShowing == true

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) {
        dismissListener = listener
    }

    /**
     * Change rhymes text and visibility of the loading ProgressBar/Text
     */
    fun showRhymes(anchorView: View, string: SpannableString? = null, isLoading: Boolean = false, emptyMessage: String? = null) {
        // Also true when the window exists but was dismissed; createPopupView then returns the
        // cached view and the same window is shown again.
        if (popupWindow == null || popupWindow?.isShowing == false) {
            // Place the popup so that its bottom lines up with the anchor's bottom
            anchorView.context.let {
                val view = createPopupView(it)
                // Measured at the root view's width with unbounded height, so the popup's natural
                // height is known before it is placed.
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(anchorView.rootView.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

                val y = IntArray(2)
                anchorView.getLocationOnScreen(y)
                // Example: anchor top at screen y 1500, anchor height 100, measured popup height
                // 400 gives 1500 + 100 - 400 = 1200, so the popup spans 1200 to 1600.
                popupWindow?.showAtLocation(anchorView, Gravity.TOP, 0, y[1] + anchorView.height - view.measuredHeight)
                Logger.debug("popup showAt")
            }
        }

        popupView?.findViewById<ProgressBar>(R.id.progressRhymes)?.visibility = if (isLoading) View.VISIBLE else View.GONE
        popupView?.findViewById<TextView>(R.id.tvRhymes)?.text = string

        // A non-null blank string shows the built-in not-found text and ignores emptyMessage; a
        // null string, as while loading, falls through to emptyMessage.
        if (string != null && string.isBlank()) {
            popupView?.findViewById<TextView>(R.id.tvEmpty)?.apply {
                setText(R.string.rhymes_not_found)
                visibility = View.VISIBLE
            }
        } else {
            popupView?.findViewById<TextView>(R.id.tvEmpty)?.apply {
                // A null or blank emptyMessage hides the empty-state view.
                if (emptyMessage == null || emptyMessage.isBlank()) {
                    visibility = View.GONE
                } else {
                    text = emptyMessage
                    visibility = View.VISIBLE
                }
            }
        }
    }

    fun setLoading(isLoading: Boolean) {
        popupView?.findViewById<ProgressBar>(R.id.progressRhymes)?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

}
