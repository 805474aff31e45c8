package unnamed;

/**
 * Answer of a bottom dialog of buttons (DialogHelper.showBottomButtonsDialog): the button pressed
 * and its position (return true to keep the dialog open), and the dialog closing, which counts as
 * a cancel unless overridden.
 */
public interface ButtonsCallback<T> {

    boolean onButtonClicked(int position, T button);

    default void onDismissed() {
        onCancel();
    }

    default void onCancel() {
    }
}
