/*
 * Builds and shows the app's dialogs: alert dialogs, text-input and custom-view dialogs, plain,
 * titled and icon lists, bottom sheets with lists or buttons, once-only prompts and dialog
 * fragments. Most alert variants are thin overloads that turn zero string-resource ids into null
 * button texts and funnel into showAlertDialog. The input and once-only prompts wrap the caller's
 * callback around showCustomViewDialog. Button, item and cancel events are forwarded to the
 * caller's callback whenever it is non-null. The once-only prompt keeps per-key bit flags in
 * AppPrefs, which it reads before showing and updates when a button is clicked.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.method.TextKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.base.BaseActivity;
import com.zenratra.battleme.v2.base.BattleMeIntent;
import com.zenratra.battleme.v2.base.dialog.BaseDialogFragment;
import com.zenratra.battleme.v2.model.dialog.Button;
import com.zenratra.battleme.v2.ui.view.PurchaseOvalButtonView;

import java.util.List;

public class DialogHelper {

    /**
     * Returns false without showing anything when the context is null or is an Activity that is
     * finishing or destroyed, and true once the dialog is shown. A null title or null button text
     * leaves that part out. Every button click passes false as the neverShowAgain argument, and
     * cancelling the dialog reports onCanceled.
     */
    public static boolean showAlertDialog(Context context, String title, CharSequence message,
            CharSequence positiveButtonText, CharSequence neutralButtonText, CharSequence negativeButtonText,
            final DialogCallback callback, boolean cancelable) {
        if (context == null) {
            return false;
        }

        // Showing a dialog window on a finishing or destroyed Activity can throw a
        // BadTokenException, so the method bails out before building anything.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setCancelable(cancelable);

        if (title != null) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message);
        if (positiveButtonText != null) {
            alertDialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (callback != null) {
                        callback.onPositive(false);
                    }
                }
            });
        }
        if (neutralButtonText != null) {
            alertDialogBuilder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNeutral(false);
                    }
                }
            });
        }
        if (negativeButtonText != null) {
            alertDialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (callback != null) {
                        callback.onNegative(false);
                    }
                }
            });
        }

        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCanceled();
                }
            }
        });

        // show() installs the dialog's content, so the message TextView can only be looked up
        // after this call.
        final AlertDialog alertDialog = alertDialogBuilder.show();
        final TextView messageTextView = alertDialog.findViewById(android.R.id.message);
        // Only Spanned messages get the link movement method, so link spans in them respond to
        // taps and the clicked URL is handed to the URL opener; plain strings stay
        // non-interactive.
        if (messageTextView != null && message instanceof Spanned) {
            messageTextView.setMovementMethod(new ClickableLinkMovement(new ClickableLinkMovement.LinkClickListener() {
                @Override
                public void onLinkClicked(TextView widget, String url) {
                    BattleMeIntent.openUrl(widget.getContext(), url);
                }
            }));
        }

        return true;
    }

    /**
     * Shortcut for showInputDialogCapitalized with capitalization turned off.
     */
    public static void showInputDialog(Context context, @StringRes int titleResId, @StringRes int okResId,
            @StringRes int cancelResId, String pathToEdit, InputCallback callback) {
        showInputDialogCapitalized(context, titleResId, okResId, cancelResId, pathToEdit, false, callback);
    }

    /**
     * Resolves the title through TextUtils2.getString2 and passes 0 for the neutral button and the
     * hint, so both are left out and only the positive and negative buttons can appear.
     */
    public static void showInputDialogCapitalized(Context context, @StringRes int titleResId, @StringRes int okResId,
            @StringRes int cancelResId, String pathToEdit, boolean capitalizeAll, InputCallback callback) {
        CharSequence title = TextUtils2.getString2(titleResId);
        showInputDialogFull(context, title, okResId, 0, cancelResId, 0, pathToEdit, capitalizeAll, callback);
    }

    /**
     * Inflates the input layout, pre-fills its EditText with pathToEdit and shows it through
     * showCustomViewDialog. Any resource id of 0 leaves out that button or the hint. Neutral and
     * negative clicks are forwarded with neverShowAgain, which showCustomViewDialog always passes
     * as false.
     */
    public static void showInputDialogFull(Context context, CharSequence title, @StringRes final int okResId, @StringRes final int neutralResId,
            @StringRes final int cancelResId, @StringRes final int hintResId, String pathToEdit, boolean capitalizeAll, final InputCallback callback) {
        @SuppressLint("InflateParams")
        View dialogView = View.inflate(context, R.layout.dialog_input_inside, null);

        final EditText pathEditText = dialogView.findViewById(R.id.et_dialog_input);
        if (hintResId != 0) {
            pathEditText.setHint(hintResId);
        }
        if (capitalizeAll) {
            // Replacing the key listener turns on sentence capitalization with autotext off for
            // this field.
            pathEditText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, false));
        }
        pathEditText.setText(pathToEdit);

        showCustomViewDialog(context, dialogView, title,
                okResId == 0 ? null : TextUtils2.getHtmlFormatted(okResId),
                neutralResId == 0 ? null : TextUtils2.getHtmlFormatted(neutralResId),
                cancelResId == 0 ? null : TextUtils2.getHtmlFormatted(cancelResId),
                new DialogCallback() {
                    @Override
                    public void onNeutral(boolean neverShowAgain) {
                        if (callback != null) {
                            callback.onNeutral(neverShowAgain);
                        }
                    }

                    @Override
                    public void onNegative(boolean neverShowAgain) {
                        if (callback != null) {
                            callback.onNegative(neverShowAgain);
                        }
                    }

                    // The positive button reports the edited text through onInput, not
                    // onPositive. The text is read when the button is clicked, not when the dialog
                    // opens.
                    @Override
                    public void onPositive(boolean neverShowAgain) {
                        if (callback != null) {
                            callback.onInput(pathEditText.getText().toString());
                        }
                    }

                });
    }

    /**
     * Shows the fragment under a tag equal to its class's simple name, so at most one dialog of a
     * given class is tracked at a time. An existing DialogFragment under that tag is dismissed
     * first, with any exception ignored, and then replaced. If the tag holds a fragment that is
     * not a DialogFragment, or the given instance is already added, nothing is shown.
     */
    public static void showFragmentDialog(FragmentManager fm, BaseDialogFragment baseDialogFragment) {
        Fragment fragmentByTag = fm.findFragmentByTag(baseDialogFragment.getClass().getSimpleName());
        if (fragmentByTag instanceof DialogFragment) {
            try {
                ((DialogFragment) fragmentByTag).dismissAllowingStateLoss();
            } catch (Exception ignored) {
            }
            // Clearing the reference lets the new instance be shown in place of the one just
            // dismissed.
            fragmentByTag = null;
        }
        if (fragmentByTag == null && !baseDialogFragment.isAdded()) {
            FragmentTransaction transaction = fm.beginTransaction();
            // The back-stack entry is added only when the transaction still allows it, which it no
            // longer does after disallowAddToBackStack has been called on it.
            if (transaction.isAddToBackStackAllowed()) {
                transaction.addToBackStack(null);
            }
            // When showInTransaction reports false, the call is retried once on a fresh
            // transaction with the last argument set to true, and the result of that retry is not
            // checked.
            if (!baseDialogFragment.showInTransaction(transaction, baseDialogFragment.getClass().getSimpleName(), false)) {
                FragmentTransaction transaction2 = fm.beginTransaction();
                if (transaction2.isAddToBackStackAllowed()) {
                    transaction2.addToBackStack(null);
                }
                baseDialogFragment.showInTransaction(transaction2, baseDialogFragment.getClass().getSimpleName(), true);
            }
        }
    }

    /**
     * Resolves the title resource and delegates to showListDialogWithTitle.
     */
    public static void showListDialog(Context context, @StringRes int titleRes, final String[] items, final ItemChoiceCallback<String> callback) {
        CharSequence title = TextUtils2.getString2(titleRes);
        showListDialogWithTitle(context, title, items, callback);
    }

    /**
     * Shows a plain item list in which the clicked index maps straight into items, and the dialog
     * closes itself on selection. No negative button or cancel listener is wired here.
     */
    public static void showListDialogWithTitle(Context context, CharSequence title, final String[] items, final ItemChoiceCallback<String> callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onItemSelected(which, items[which]);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows an AlertDialog with an optional custom view and up to three buttons, whose labels are
     * the three CharSequence texts; a null text leaves that button out. Only a BaseActivity that
     * is finishing or destroyed makes it return early, and other contexts are not checked. Every
     * button passes false, and no cancel listener is set, so cancelling reports nothing.
     */
    public static void showCustomViewDialog(Context context, View customView, CharSequence title,
            CharSequence okResId, CharSequence neutralResId, CharSequence cancelResId, final DialogCallback callback) {
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isFinishing() || ((BaseActivity) context).isDestroyed()) {
                return;
            }
        }

        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        // The title text goes into the message slot, so it appears above the custom view rather
        // than as a dialog title.
        b.setMessage(title);
        if (customView != null) {
            b.setView(customView);
        }
        if (okResId != null) {
            b.setPositiveButton(okResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onPositive(false);
                    }
                }
            });
        }
        if (neutralResId != null) {
            b.setNeutralButton(neutralResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNeutral(false);
                    }
                }
            });
        }
        if (cancelResId != null) {
            b.setNegativeButton(cancelResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNegative(false);
                    }
                }
            });
        }
        b.show();
    }

    /**
     * Shows a cancelable list under a custom title view, with spacer rows above and below it.
     * Because a header view occupies position 0, clicked positions are shifted down by one before
     * being reported. A non-zero cancelResId adds a negative button that reports
     * onNegative(false).
     */
    public static void showTitledListDialog(Context context, @StringRes int titleResId, final String[] items,
            @StringRes int cancelResId, final ItemChoiceCallback<String> callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        DialogTitleBinding dialogTitleBinding = DialogTitleBinding.inflate(LayoutInflater.from(context), null, false);
        dialogTitleBinding.tvTitle.setText(titleResId);
        builder.setCustomTitle(dialogTitleBinding.getRoot());
        builder.setCancelable(true);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.layout_dialog_list_item, R.id.tv_dialog_list_item, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // the header view shifts item positions by one
                if (callback != null && which > 0 && which <= items.length) {
                    // Example: with 3 items the header is position 0, the items are 1 to 3 and the
                    // footer is 4; which = 2 reports index 1 and items[1], while 0 and 4 fail the
                    // range check and report nothing.
                    callback.onItemSelected(which - 1, items[which - 1]);
                }
            }
        });

        if (cancelResId != 0) {
            builder.setNegativeButton(cancelResId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNegative(false);
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        // The list view is built by create(), so styling and spacer views are applied here before
        // show(); the null check covers a dialog that has no list.
        ListView listView = dialog.getListView();
        if (listView != null) {
            listView.setDivider(new ColorDrawable(UiUtils.getColor(R.color.divider_recent)));
            // Divider height is in pixels, so this draws a one-pixel line at any screen density.
            listView.setDividerHeight(1);
            listView.setFooterDividersEnabled(true);
            listView.setHeaderDividersEnabled(false);

            // spacer views above and below the list
            listView.addFooterView(DialogSpacerBinding.inflate(LayoutInflater.from(context), null, false).getRoot());
            listView.addHeaderView(DialogSpacerBinding.inflate(LayoutInflater.from(context), null, false).getRoot());
        }

        dialog.show();
    }

    /**
     * Shows items in a bottom sheet with optional per-row icons, a check mark on selectedPosition,
     * and text that is centered when isLeftByIsRight is true and start-aligned otherwise. A row
     * tap reports onItemSelected and dismisses the sheet; any other close reports onCanceled, at
     * most once. iconArray, when non-null, needs an entry for every item position.
     */
    public static void showBottomListDialog(Context context, @StringRes int titleResId, final List<String> items,
            final int[] iconArray, int position0ByAlign1By2, final boolean isLeftByIsRight, final int selectedPosition,
            final ItemChoiceCallback<String> callback) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.DialogFromBottomTheme);

        @SuppressLint("InflateParams")
        View sheetView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_list_bottom, null);

        TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
        // A zero title id hides the title view instead of setting its text.
        if (titleResId != 0) {
            tvTitle.setText(titleResId);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.layout_dialog_list_item_icon_text,
                R.id.tvTitle,
                items) {

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Rows are customised only when the item layout inflates to a CheckedTextView; any
                // other view is returned as inflated.
                if (view instanceof CheckedTextView) {
                    if (iconArray != null) {
                        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(iconArray[position], 0, 0, 0);
                    }

                    // Errors while setting the check-mark drawable are swallowed so the row still
                    // renders.
                    try {
                        ((CheckedTextView) view).setCheckMarkDrawable(R.drawable.checkbox_top_filter);
                    } catch (Exception ignored) {}

                    view.setTextAlignment(isLeftByIsRight ? View.TEXT_ALIGNMENT_CENTER : View.TEXT_ALIGNMENT_TEXT_START);
                    ((CheckedTextView) view).setChecked(selectedPosition == position);
                }
                return view;
            }
        };


        ListView lvItems = sheetView.findViewById(R.id.lvItems);
        lvItems.setAdapter(adapter);
        // A single-element array lets the anonymous listeners change the flag. It keeps a
        // selection from also being reported as a cancel and limits onCanceled to one call.
        final boolean[] reported = {false};
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before dismiss() so that the dismiss listener sees it and does not report
                // onCanceled after a selection.
                reported[0] = true;
                if (callback != null) {
                    callback.onItemSelected(position, items.get(position));
                }
                bottomSheetDialog.dismiss();
            }
        });

        // Set sheet view to bottom sheet dialog
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(sheetView);

        //listeners
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null && !reported[0]) {
                    reported[0] = true;
                    callback.onCanceled();
                }
            }
        });

        // Cancelling also dismisses, so both listeners can fire; whichever runs first reports
        // onCanceled, and the flag blocks the other.
        bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null && !reported[0]) {
                    reported[0] = true;
                    callback.onCanceled();
                }
            }
        });

        // show bottom sheet dialog
        bottomSheetDialog.show();
    }

    /**
     * Like showListDialogWithTitle, but each row uses the icon-text layout, with icons taken from
     * iconArray by position and a check-mark drawable on CheckedTextView rows. No header is added,
     * so which maps straight into items. A zero title or cancel id leaves that part out.
     */
    public static void showIconListDialog(Context context, @StringRes int titleResId, final String[] items, final int[] iconArray,
            @StringRes int cancelResId, final ItemChoiceCallback<String> callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.layout_dialog_list_item_icon_text,
                R.id.tvTitle,
                items) {

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view instanceof TextView) {
                    // iconArray, when non-null, needs an entry for every item position, or this
                    // lookup throws ArrayIndexOutOfBoundsException.
                    if (iconArray != null) {
                        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(iconArray[position], 0, 0, 0);
                    }
                }

                if (view instanceof CheckedTextView) {
                    try {
                        ((CheckedTextView) view).setCheckMarkDrawable(R.drawable.checkbox_top_filter);
                    } catch (Exception ignored) {}
                }
                return view;
            }
        };

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onItemSelected(which, items[which]);
                }
            }
        });

        if (cancelResId != 0) {
            builder.setNegativeButton(cancelResId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNegative(false);
                    }
                }
            });
        }

        builder.create().show();
    }

    /**
     * Shortcut for showOnceDialogCheckable with checkable true, so the prompt appears at most once
     * per key.
     */
    public static boolean showOnceDialog(Context context, DialogPrompt dialogPrompt, final DialogCallback callback) {
        return showOnceDialogCheckable(context, dialogPrompt, true, callback);
    }

    /**
     * Shows a prompt with a "never show again" checkbox, keyed by dialogPrompt's preference key,
     * and returns false when the stored flags say to skip it. Zero button resources leave that
     * button out. Each button stores the never-show bit when the box is checked and reports the
     * box state, not its incoming argument, as neverShowAgain.
     */
    public static boolean showOnceDialogCheckable(Context context, final DialogPrompt dialogPrompt, final boolean checkable, final DialogCallback callback) {
        int flags = AppPrefs.getInstance().getInt(dialogPrompt.getKey(), 0);

        // bit 1: already shown once, bit 2: "never show again" was checked
        if ((flags & 2) == 2 ||
                (checkable && (flags & 1) == 1)) {
            return false;
        }

        // The shown bit is saved before the dialog appears, so the prompt counts as shown even if
        // it is closed without any button click.
        final int finalFlags = flags | 1;
        AppPrefs.getInstance().putInt(dialogPrompt.getKey(), finalFlags);

        @SuppressLint("InflateParams")
        View dialogView = View.inflate(context, R.layout.dialog_checkbox_not_show_again, null);
        final CheckBox checkBox = dialogView.findViewById(R.id.cb_never_show_again);

        showCustomViewDialog(context,
                dialogView,
                TextUtils2.getHtmlFormatted(dialogPrompt.getTitleRes()),
                dialogPrompt.getPositiveRes() == 0 ? null : TextUtils2.getHtmlFormatted(dialogPrompt.getPositiveRes()),
                dialogPrompt.getNeutralRes() == 0 ? null : TextUtils2.getHtmlFormatted(dialogPrompt.getNeutralRes()),
                dialogPrompt.getNegativeRes() == 0 ? null : TextUtils2.getHtmlFormatted(dialogPrompt.getNegativeRes()),
                new DialogCallback() {
                    @Override
                    public void onNeutral(boolean neverShowAgain) {
                        if (checkBox.isChecked()) {
                            // Stores finalFlags with bit 2 added, so every later call returns
                            // false whatever checkable is.
                            AppPrefs.getInstance().putInt(dialogPrompt.getKey(), finalFlags | 2);
                        }

                        if (callback != null) {
                            callback.onNeutral(checkBox.isChecked());
                        }
                    }

                    @Override
                    public void onNegative(boolean neverShowAgain) {
                        if (checkBox.isChecked()) {
                            AppPrefs.getInstance().putInt(dialogPrompt.getKey(), finalFlags | 2);
                        }

                        if (callback != null) {
                            callback.onNegative(checkBox.isChecked());
                        }
                    }

                    @Override
                    public void onPositive(boolean neverShowAgain) {
                        if (checkBox.isChecked()) {
                            AppPrefs.getInstance().putInt(dialogPrompt.getKey(), finalFlags | 2);
                        }

                        if (callback != null) {
                            callback.onPositive(checkBox.isChecked());
                        }
                    }

                    @Override
                    public void onCanceled() {
                        if (callback != null) {
                            callback.onCanceled();
                        }
                    }
                });
        return true;
    }


    /**
     * Shows a bottom sheet with a title, a subtitle and one PurchaseOvalButtonView per Button,
     * stacked in list order. A tap on a button reports onButtonClicked, and the sheet stays open
     * only when the callback returns true. Tapping viewRoot dismisses the sheet, and both
     * dismissing and cancelling report onDismissed. Both title ids go to setText, so they must be
     * valid string resources.
     */
    public static void showBottomButtonsDialog(Context context, @StringRes int titleResId, @StringRes int subTitleResId, final List<Button> buttons, final ButtonsCallback<Button> callback) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.DialogFromBottomTheme);

        @SuppressLint("InflateParams")
        View sheetView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_bottom, null);

        final View viewRoot = sheetView.findViewById(R.id.viewRoot);
        viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewRoot) {
                bottomSheetDialog.dismiss();
            }
        });

        final TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
        tvTitle.setText(titleResId);

        final TextView tvSubTitle = sheetView.findViewById(R.id.tvSubTitle);
        tvSubTitle.setText(subTitleResId);


        final ViewGroup containerView = sheetView.findViewById(R.id.containerButtonsList);
        for (int i = 0; i < buttons.size(); i++) {
            final Button button = buttons.get(i);
            final int position = i;

            final PurchaseOvalButtonView purchaseOvalButtonView = new PurchaseOvalButtonView(context);
            purchaseOvalButtonView.bind(button);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only buttons after the first get a top margin, which puts spacing between buttons
            // but none above the first.
            if (position > 0) {
                lp.topMargin = UiUtils.getDimensionPixels(R.dimen.margin_medium);
            }
            purchaseOvalButtonView.setLayoutParams(lp);
            containerView.addView(purchaseOvalButtonView);

            // Takes a dimension resource id, not a pixel value.
            purchaseOvalButtonView.setButtonMinHeight(R.dimen.purchase_bottom_dialog_button_min_height);

            purchaseOvalButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A return of true keeps the sheet open; a null callback or a false return
                    // dismisses it.
                    if (callback == null || !callback.onButtonClicked(position, button)) {
                        bottomSheetDialog.dismiss();
                    }
                }
            });
        }

        // Set sheet view to bottom sheet dialog
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(sheetView);

        //listeners
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });

        bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });

        // show bottom sheet dialog
        bottomSheetDialog.show();

    }

    /**
     * Shortcut with no button ids and no callback, routed through showResAlertListener.
     */
    public static boolean showResAlert(Context context, @StringRes int titleId, @StringRes int messageId) {
        return showResAlertListener(context, titleId, messageId, 0, 0, null);
    }

    /**
     * Makes the alert cancelable by going through showResAlertCancelable.
     */
    public static boolean showResAlertListener(Context context, @StringRes int titleId, @StringRes int messageId, @StringRes int positiveId, @StringRes int negativeId, DialogCallback callback) {
        return showResAlertCancelable(context, titleId, messageId, positiveId, negativeId, callback, true);
    }

    /**
     * Renders the title as HTML by passing true to showResAlertFull.
     */
    public static boolean showResAlertCancelable(Context context, @StringRes int titleId, @StringRes int messageId, @StringRes int positiveId, @StringRes int negativeId, DialogCallback callback, boolean cancelable) {
        return showResAlertFull(context, titleId, messageId, positiveId, negativeId, callback, cancelable, true);
    }

    /**
     * Resolves the title through TextUtils2.getHtmlFormatted when isTitleHtml is true and through
     * getString2 otherwise, and shows it as the alert's message with no separate title. Zero ids
     * for the other resources become null, so showAlertDialog leaves those parts out. Returns
     * showAlertDialog's result.
     */
    public static boolean showResAlertFull(Context context, @StringRes int titleId, @StringRes int messageId, @StringRes int positiveId, @StringRes int negativeId, DialogCallback callback,
            boolean cancelable, boolean isTitleHtml) {
        return showAlertDialog(context,
                null,
                isTitleHtml ? TextUtils2.getHtmlFormatted(titleId) : TextUtils2.getString2(titleId),
                messageId == 0 ? null : TextUtils2.getHtmlFormatted(messageId),
                positiveId == 0 ? null : TextUtils2.getHtmlFormatted(positiveId),
                negativeId == 0 ? null : TextUtils2.getHtmlFormatted(negativeId),
                callback,
                cancelable);
    }

    /**
     * Cancelable alert with only a negative id, routed through showResAlertListener.
     */
    public static boolean showResAlertNegative(Context context, @StringRes int titleId, @StringRes int messageId, @StringRes int negativeId, DialogCallback callback) {
        return showResAlertListener(context, titleId, messageId, 0, negativeId, callback);
    }

    /**
     * Routes through showResAlertWithFlags with the title rendered as HTML.
     */
    public static boolean showResAlertCancelableNeg(Context context, @StringRes int titleId, @StringRes int messageId, @StringRes int negativeId, DialogCallback callback, boolean cancelable) {
        return showResAlertWithFlags(context, titleId, messageId, negativeId, callback, cancelable, true);
    }

    /**
     * Passes 0 as the positive id, so only the negative resource is resolved.
     */
    public static boolean showResAlertWithFlags(Context context, @StringRes int titleId, @StringRes int messageId, @StringRes int negativeId, DialogCallback callback, boolean cancelable, boolean isTitleHtml) {
        return showResAlertFull(context, titleId, messageId, 0, negativeId, callback, cancelable, isTitleHtml);
    }

    /**
     * Always cancelable, and passes 0 as the positive id.
     */
    public static boolean showResAlertFlag(Context context, @StringRes int titleId, @StringRes int messageId, @StringRes int negativeId, boolean isTitleHtml, DialogCallback callback) {
        return showResAlertFull(context, titleId, messageId, 0, negativeId, callback, true, isTitleHtml);
    }

    /**
     * Adds only the callback to showResAlert's arguments, with no button ids.
     */
    public static boolean showResAlertSimple(Context context, @StringRes int titleId, @StringRes int messageId, DialogCallback callback) {
        return showResAlertListener(context, titleId, messageId, 0, 0, callback);
    }

    /**
     * Shows a cancelable alert that uses the given text as its message and has no title; a zero id
     * leaves out the matching button. Returns showAlertDialog's result.
     */
    public static boolean showTextAlert(Context context, CharSequence title, @StringRes int positiveId, @StringRes int neutralId, @StringRes int negativeId, DialogCallback callback) {
        return showAlertDialog(context,
                null,
                title,
                positiveId == 0 ? null : TextUtils2.getHtmlFormatted(positiveId),
                neutralId == 0 ? null : TextUtils2.getHtmlFormatted(neutralId),
                negativeId == 0 ? null : TextUtils2.getHtmlFormatted(negativeId),
                callback,
                true);
    }

    /**
     * showTextAlert with a zero negative id, so no negative button is shown.
     */
    public static boolean showTextAlertSimple(Context context, CharSequence title, @StringRes int positiveId, @StringRes int neutralId, DialogCallback callback) {
        return showTextAlert(context, title, positiveId, neutralId, 0, callback);
    }

    public static boolean showTextAlertNeutral(Context context, CharSequence title, @StringRes int positiveId, @StringRes int neutralId, DialogCallback callback, boolean cancelable) {
        // Resolves the button texts through TextUtils2.getString2 rather than getHtmlFormatted,
        // and a zero neutralId passes null.
        return showAlertDialog(context, null, title, TextUtils2.getString2(positiveId), null, neutralId == 0 ? null : TextUtils2.getString2(neutralId), callback, cancelable);
    }

    /**
     * Only the positive id is passed; the neutral and negative ids are 0.
     */
    public static boolean showTextAlertOk(Context context, CharSequence title, @StringRes int positiveId, DialogCallback callback) {
        return showTextAlert(context, title, positiveId, 0, 0, callback);
    }

    /**
     * Passes the texts through unchanged; the first one becomes the message and the title is left
     * out.
     */
    public static boolean showTextAlertFull(Context context, CharSequence message, CharSequence positiveText, CharSequence neutralText, CharSequence negativeText, DialogCallback callback, boolean cancelable) {
        return showAlertDialog(context, null, message, positiveText, neutralText, negativeText, callback, cancelable);
    }

    /**
     * Cancelable shortcut for showTitledAlertFull.
     */
    public static boolean showTitledAlert(Context context, String title, CharSequence message, @StringRes int positiveId, @StringRes int neutralId, @StringRes int negativeId, DialogCallback callback) {
        return showTitledAlertFull(context, title, message, positiveId, neutralId, negativeId, callback, true);
    }

    /**
     * Of these shortcut overloads, only this one and its shortcut pass a title to showAlertDialog;
     * zero ids become null buttons.
     */
    public static boolean showTitledAlertFull(Context context, String title, CharSequence message, @StringRes int positiveId, @StringRes int neutralId, @StringRes int negativeId, DialogCallback callback,
            boolean cancelable) {
        return showAlertDialog(context, title, message, positiveId == 0 ? null : TextUtils2.getHtmlFormatted(positiveId), neutralId == 0 ? null : TextUtils2.getHtmlFormatted(neutralId),
                negativeId == 0 ? null : TextUtils2.getHtmlFormatted(negativeId), callback, cancelable);
    }
}
