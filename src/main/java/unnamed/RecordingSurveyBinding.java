/*
 * Holds the views of the recording survey dialog, looked up once by id from a root that inflate
 * creates. The constructor fills every final field, and the action buttons come from a nested
 * binding of their included view. Fields never change after construction.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zenratra.battleme.R;

/** Binding of the layout fragment_dialog_mixing_survey: the views the code uses, bound by id. */
public class RecordingSurveyBinding {
    /**
     * This is the layout's own root, returned by getRoot, even when it is attached to a parent.
     */
    private final View root;
    /**
     * Each field holds whatever findViewById returned, which is null if the layout lacks that id.
     */
    public final ImageView closeButton;
    public final RadioButton latencyCheck;
    public final RadioButton robotCheck;
    public final RadioButton hamsterCheck;
    public final RadioButton distortionCheck;
    public final RadioButton voiceQuietCheck;
    public final RadioButton otherCheck;
    public final RadioButton noneCheck;
    public final EditText complaintInput;
    public final LinearLayout latencyFixLayout;
    public final CheckedTextView optimalParamsCheckBox;
    public final LayoutSurveyActionButtonsBinding actionButtons;

    private RecordingSurveyBinding(View root) {
        this.root = root;
        closeButton = root.findViewById(R.id.closeButton);
        latencyCheck = root.findViewById(R.id.latencyCheck);
        robotCheck = root.findViewById(R.id.robotCheck);
        hamsterCheck = root.findViewById(R.id.hamsterCheck);
        distortionCheck = root.findViewById(R.id.distortionCheck);
        voiceQuietCheck = root.findViewById(R.id.voiceQuietCheck);
        otherCheck = root.findViewById(R.id.otherCheck);
        noneCheck = root.findViewById(R.id.noneCheck);
        complaintInput = root.findViewById(R.id.complaintInput);
        latencyFixLayout = root.findViewById(R.id.latencyFixLayout);
        optimalParamsCheckBox = root.findViewById(R.id.optimalParamsCheckBox);
        // The included view with this id is passed on to a separate binding for the survey's
        // action buttons.
        actionButtons = LayoutSurveyActionButtonsBinding.bind(root.findViewById(R.id.actionButtons));
    }

    public View getRoot() {
        return root;
    }

    public static RecordingSurveyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout root while taking layout params from the
        // parent; attaching happens by hand below.
        View root = inflater.inflate(R.layout.fragment_dialog_mixing_survey, parent, false);
        // A true flag requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return new RecordingSurveyBinding(root);
    }
}
