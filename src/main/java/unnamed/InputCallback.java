package unnamed;

/**
 * Answer of an input dialog of DialogHelper: the text entered (onInput, which hands it to
 * onConfirmed unless overridden), the negative button (which counts as a cancel unless
 * overridden), the neutral button. Every method is a no-op by default.
 */
public interface InputCallback {

    default void onInput(String text) {
        onConfirmed(text);
    }

    default void onConfirmed(String text) {
    }

    default void onNegative(boolean checked) {
        onCanceled();
    }

    default void onNeutral(boolean checked) {
    }

    default void onCanceled() {
    }
}
