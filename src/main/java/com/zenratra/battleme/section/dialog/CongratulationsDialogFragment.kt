/*
 * Shows a full-screen, transparent, non-cancelable congratulations dialog with a title, a button
 * label and a pulsing background image. show() builds the fragment through newInstance, which
 * stores both values in the arguments bundle; the lazy properties read them back once the views
 * exist. onCreate picks the style, onCreateDialog strips the title and sizes the window,
 * onCreateView inflates the layout, and onViewCreated fills it and starts the animation. The one
 * AnimatorSet is shared by the animation code and onDestroyView, which cancels it when the view
 * goes away.
 */
package com.zenratra.battleme.section.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.zenratra.battleme.R

import eightbitlab.com.blurview.BlurView

import unnamed.TextUtils2

class CongratulationsDialogFragment : DialogFragment() {

    private val title: String? by lazy { arguments?.getString(ARG_TITLE) }
    /**
     * Resolves the label from the stored string resource id through TextUtils2.getString2, passing
     * 0 when there are no arguments.
     */
    private val buttonText: String by lazy { TextUtils2.getString2(arguments?.getInt(ARG_BUTTON_TEXT) ?: 0) }
    /**
     * One set per fragment, so playDoneAnimation and onDestroyView act on the same running
     * animation.
     */
    private val animatorSet = AnimatorSet()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set here, once the dialog and its window exist, so the enter and exit transitions use
        // this style.
        dialog?.window?.attributes?.windowAnimations = R.style.OnboardingDialogAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
        // Back presses and outside touches do not close the dialog; only the button and the blur
        // container dismiss it.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // Window features must be requested before content is set, which is why this is done
            // here rather than in onCreateView.
            requestFeature(Window.FEATURE_NO_TITLE)
            // A transparent window background lets the layout draw its own full-screen backdrop.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_dialog_congratulations, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        animatorSet.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    private fun playDoneAnimation() {
        // Stops any earlier run before the animators are built again.
        animatorSet.cancel()

        val scaleXAnim = ObjectAnimator
            .ofFloat(requireView().findViewById<ImageView>(R.id.ivOnboardingDoneBackground), "scaleX", 0.2f, 1f)
            .setDuration(600)
        val scaleYAnim = ObjectAnimator
            .ofFloat(requireView().findViewById<ImageView>(R.id.ivOnboardingDoneBackground), "scaleY", 0.2f, 1f)
            .setDuration(600)
        val alphaAnim = ObjectAnimator
            .ofFloat(requireView().findViewById<ImageView>(R.id.ivOnboardingDoneBackground), "alpha", 1f, 0f)
            .setDuration(600)

        // Both scale animations grow the image from 0.2 to full size together over 600 ms, and
        // then a 600 ms fade to transparent follows, so one pass lasts about 1.2 s.
        animatorSet.play(scaleXAnim).with(scaleYAnim).before(alphaAnim)
        animatorSet.addListener(object : Animator.AnimatorListener {

            // Counts finished passes: the set restarts after the first and second ends, and after
            // the third the image fades back to opaque, for three pulses in total.
            private var playCount = 0

            override fun onAnimationEnd(animation: Animator?) {
                // Skips the work when the fragment is no longer added, because requireView may
                // have no view to return then.
                if (!isAdded) return

                playCount++
                if (playCount < 3) {
                    animation?.start()
                } else {
                    requireView().findViewById<ImageView>(R.id.ivOnboardingDoneBackground).animate()
                        .alpha(1f)
                }
            }

            override fun onAnimationRepeat(animation: Animator?) = Unit

            override fun onAnimationCancel(animation: Animator?) = Unit

            override fun onAnimationStart(animation: Animator?) {
                if (!isAdded) return

                // Resets the image to zero scale and full opacity at the start of each pass, so a
                // restart does not begin from the faded end state.
                requireView().findViewById<ImageView>(R.id.ivOnboardingDoneBackground).scaleX = 0f
                requireView().findViewById<ImageView>(R.id.ivOnboardingDoneBackground).scaleY = 0f
                requireView().findViewById<ImageView>(R.id.ivOnboardingDoneBackground).alpha = 1f
            }
        })
        animatorSet.start()
    }

    private fun setupViews() {
        requireView().findViewById<FrameLayout>(R.id.ivOnboardingDone).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvCongratsTitle).text = title
        requireView().findViewById<TextView>(R.id.tvCompletedDescription).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvOnboardingGotIt).text = buttonText
        requireView().findViewById<TextView>(R.id.tvOnboardingGotIt).setOnClickListener {
            dismissDialog()
        }
        playDoneAnimation()

        requireView().findViewById<BlurView>(R.id.containerBlurRoot).setOnClickListener {
            dismissDialog()
        }
    }

    private fun dismissDialog() {
        // Allows state loss, so a tap that arrives after the host has saved its state does not
        // throw.
        dismissAllowingStateLoss()
    }

    companion object {

        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_BUTTON_TEXT = "ARG_BUTTON_TEXT"

        fun newInstance(
            title: String?,
            @StringRes buttonTextRes: Int
        ): CongratulationsDialogFragment {
            return CongratulationsDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putInt(ARG_BUTTON_TEXT, buttonTextRes)
                }
            }
        }

        fun show(
            fragmentManager: FragmentManager,
            title: String,
            @StringRes buttonTextRes: Int = R.string.got_it,
        ): Boolean {
            val dialog = newInstance(title, buttonTextRes)

            val tag = CongratulationsDialogFragment::class.java.simpleName
            val fragmentByTag = fragmentManager.findFragmentByTag(tag)
            // Removes a copy already shown under the same tag, so repeated calls leave only one
            // dialog on screen.
            if (fragmentByTag is DialogFragment && fragmentByTag.isAdded) {
                fragmentByTag.dismissAllowingStateLoss()
            }
            // show commits a fragment transaction, which throws IllegalStateException once the
            // manager has saved its state; in that case this returns false instead of crashing.
            return try {
                dialog.show(fragmentManager, tag)
                true
            } catch (e: IllegalStateException) {
                false
            }
        }
    }
}
