/*
 * Holds the views of the prerecording options dialog, each looked up once by id from a root that
 * inflate creates. The inflate method builds the root, attaches it to the parent if asked, and
 * then the private constructor fills every final field. The included progress overlay gets its own
 * ProgressbarTransparentBinding from its view. After construction the fields never change, and
 * callers reach the whole layout through getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenratra.battleme.R;

/** Binding of the layout fragment_dialog_prerecording_options: the views the code uses, bound by id. */
public class PrerecordingOptionsBinding {
    /**
     * This is the inflated layout root, never the parent, even when it has been attached.
     */
    private final View root;
    /**
     * Each field holds whatever findViewById returned, which is null if the layout lacks that id.
     * A view of another type than the field makes construction fail with ClassCastException.
     */
    public final Button buttonRecord;
    public final Button buttonPlay;
    public final TextView viewRecordingLabel;
    public final ProgressBar viewRecordingProgress;
    public final LinearLayout layoutMoreOptionsButton;
    public final Button buttonMoreOptions;
    public final LinearLayout layoutMoreOptions;
    public final SwitchCompat switchStereo;
    public final CheckBox checkboxExtraBuffer;
    public final RadioButton radioBitrate128;
    public final RadioButton radioBitrate160;
    public final RadioButton radioSessionPrimary;
    public final RadioButton radioSessionSecondary;
    public final RadioButton radioPresetDefault;
    public final RadioButton radioPresetGeneric;
    public final RadioButton radioPresetCamcorder;
    public final RadioButton radioPresetCommunication;
    public final ProgressbarTransparentBinding progressOverlay;

    /**
     * Private, so instances only come from inflate.
     */
    private PrerecordingOptionsBinding(View root) {
        this.root = root;
        buttonRecord = root.findViewById(R.id.buttonRecord);
        buttonPlay = root.findViewById(R.id.buttonPlay);
        viewRecordingLabel = root.findViewById(R.id.viewRecordingLabel);
        viewRecordingProgress = root.findViewById(R.id.viewRecordingProgress);
        layoutMoreOptionsButton = root.findViewById(R.id.layoutMoreOptionsButton);
        buttonMoreOptions = root.findViewById(R.id.buttonMoreOptions);
        layoutMoreOptions = root.findViewById(R.id.layoutMoreOptions);
        switchStereo = root.findViewById(R.id.switchStereo);
        checkboxExtraBuffer = root.findViewById(R.id.checkboxExtraBuffer);
        radioBitrate128 = root.findViewById(R.id.radioBitrate128);
        radioBitrate160 = root.findViewById(R.id.radioBitrate160);
        radioSessionPrimary = root.findViewById(R.id.radioSessionPrimary);
        radioSessionSecondary = root.findViewById(R.id.radioSessionSecondary);
        radioPresetDefault = root.findViewById(R.id.radioPresetDefault);
        radioPresetGeneric = root.findViewById(R.id.radioPresetGeneric);
        radioPresetCamcorder = root.findViewById(R.id.radioPresetCamcorder);
        radioPresetCommunication = root.findViewById(R.id.radioPresetCommunication);
        // The include with this id must exist, because bind calls findViewById on the view it is
        // given.
        progressOverlay = ProgressbarTransparentBinding.bind(root.findViewById(R.id.progressOverlay));
    }

    public View getRoot() {
        return root;
    }

    public static PrerecordingOptionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false makes the inflater return the layout's own root
        // while still using the parent for layout params. Attaching, when wanted, is done by hand
        // below.
        View root = inflater.inflate(R.layout.fragment_dialog_prerecording_options, parent, false);
        // With attachToParent true the parent must be non-null; with false, a null parent is
        // allowed.
        if (attachToParent) {
            parent.addView(root);
        }
        // The views are bound after any attaching, and only from the new root, so lookups never
        // reach the parent's other children.
        return new PrerecordingOptionsBinding(root);
    }
}
