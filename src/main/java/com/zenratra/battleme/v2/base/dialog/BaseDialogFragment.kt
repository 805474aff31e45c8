/*
 * Base dialog fragment that builds either a bottom-sheet dialog or a framed, themed dialog,
 * depending on a boolean stored in its arguments. The create helper writes that flag and
 * instantiates the subclass, and onCreateDialog reads it back through isBottomSheet. onViewCreated
 * adds a show listener that can expand the sheet and then calls the onDialogShown hook. Back
 * presses on either dialog type go through isBackPressBlocked. The show methods fall back to
 * state-loss commits when a normal show throws.
 */
package com.zenratra.battleme.v2.base.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import kotlin.reflect.KClass

open class BaseDialogFragment : AppCompatDialogFragment() {

    /**
     * Used only by the non-bottom-sheet dialog.
     */
    open val themeResId: Int = R.style.FullScreenAlertDialog

    /**
     * Read when the dialog is shown; when false, the sheet keeps its default behaviour.
     */
    open val expandOnShow = true

    /**
     * Evaluated on first use and cached, so later changes to the arguments are ignored; missing
     * arguments or a missing key give false.
     */
    private val bottomSheetLazy = lazy { arguments?.getBoolean(ARG_IS_BOTTOM_SHEET) == true }

    open fun showTextInCenter(vararg textInCenter: String?) {
        // Text is passed only to BaseSecondLevelActivity hosts; MainTabActivity gets a plain
        // progress indicator and other hosts get nothing.
        if (!isAdded) return
        when (val hostActivity = activity) {
            is BaseSecondLevelActivity -> {
                hostActivity.showProgress(*textInCenter)
            }
            is MainTabActivity -> {
                hostActivity.showProgress()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context ?: throw IllegalStateException("onCreateDialog: context is null")

        // Both anonymous dialogs check isBackPressBlocked on every press, so a subclass can switch
        // blocking on and off at runtime.
        val dialog = if (isBottomSheet()) {
            object : BottomSheetDialog(ctx, R.style.DialogFromBottomTheme) {
                override fun onBackPressed() {
                    if (!isBackPressBlocked()) {
                        super.onBackPressed()
                    }
                }
            }
        } else {
            setStyle(STYLE_NO_FRAME, 0)
            object : AppCompatDialog(ctx, themeResId) {
                override fun onBackPressed() {
                    if (!isBackPressBlocked()) {
                        super.onBackPressed()
                    }
                }
            }
        }

        return dialog
    }

    open fun isBottomSheet(): Boolean = bottomSheetLazy.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The show listener can be set here because the dialog is created before the view.
        dialog?.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface) {
                if (di is BottomSheetDialog) {
                    // The fragment view's parent is taken as the sheet container; if it is not a
                    // View, the sheet is left as it is.
                    val bottomSheet = view.parent as? View

                    if (bottomSheet != null) {
                        val behavior = BottomSheetBehavior.from(bottomSheet)
                        if (behavior != null && expandOnShow) {
                            behavior.isHideable = true
                            // A peek height of 0 together with hideable means leaving the expanded
                            // state hides the sheet instead of collapsing it.
                            behavior.peekHeight = 0
                            behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }
                }

                // Called for both dialog types, after any expansion.
                onDialogShown(di)
            }
        })
    }

    /**
     * Every instance of the same class gets the same tag.
     */
    fun showByClassName(manager: FragmentManager) = show(manager, javaClass.simpleName)

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * With commit true, it adds, commits and always returns true; otherwise it delegates to
     * DialogFragment.show and returns false if that throws.
     */
    fun showInTransaction(transaction: FragmentTransaction, tag: String, commit: Boolean): Boolean {
        if (commit) {
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
            return true
        }
        try {
            super.show(transaction, tag)
            return true
        } catch (e: Exception) {
            return false
        }
    }

    open fun onDialogShown(dialogInterface: DialogInterface) {
    }

    /**
     * Hides the host's progress indicator for the same two host types handled by showTextInCenter.
     */
    open fun closeHostActivity() {
        if (!isAdded) return
        when (val hostActivity = activity) {
            is BaseSecondLevelActivity -> {
                hostActivity.hideProgress()
            }
            is MainTabActivity -> {
                hostActivity.hideProgress()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Checked on every back press by both dialog variants.
     */
    open fun isBackPressBlocked(): Boolean = false

    companion object {
        const val ARG_IS_BOTTOM_SHEET = "ARG_IS_BOTTOM_SHEET"

        fun createArgs(@Suppress("SameParameterValue") isBottomSheet: Boolean) = Bundle().apply {
            putBoolean(ARG_IS_BOTTOM_SHEET, isBottomSheet)
        }

        /**
         * The extra bundle is merged after the flag, so a bundle that contains
         * ARG_IS_BOTTOM_SHEET=false overrides isBottomSheet=true. The cast is unchecked.
         */
        fun <T : BaseDialogFragment> create(kClass: KClass<T>, isBottomSheet: Boolean = false, bundle: Bundle? = null): T {
            val appContext = BattleMeApplication.getAppContext()
            val args = createArgs(isBottomSheet)
            bundle?.let { args.putAll(bundle) }
            return Fragment.instantiate(appContext, kClass.java.name, args) as T
        }
    }
}
