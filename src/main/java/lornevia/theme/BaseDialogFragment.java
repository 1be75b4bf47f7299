package lornevia.theme;

import android.support.v4.app.DialogFragment;

/**
 * The support library's DialogFragment under the name the recall dialog uses.
 */
public class BaseDialogFragment extends DialogFragment {
}
