/*
 * Wraps an already inflated layout_survey_action_buttons view and keeps its submit button, the
 * contact container and the contact button. Unlike the list bindings, it extends nothing and holds
 * no root.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zenratra.battleme.R;

/** Binding of an included layout layout_survey_action_buttons: the views the code uses, bound by id. */
public class LayoutSurveyActionButtonsBinding {
    public final Button submitFeedbackButton;
    public final FrameLayout contactDevelopersContainer;
    public final Button contactDevelopersButton;

    private LayoutSurveyActionButtonsBinding(View root) {
        submitFeedbackButton = root.findViewById(R.id.submitFeedbackButton);
        contactDevelopersContainer = root.findViewById(R.id.contactDevelopersContainer);
        contactDevelopersButton = root.findViewById(R.id.contactDevelopersButton);
    }

    /**
     * Looks up the three ids in root once, so root must not be null.
     */
    public static LayoutSurveyActionButtonsBinding bind(View root) {
        return new LayoutSurveyActionButtonsBinding(root);
    }
}
