package lornevia.theme;

import android.support.v4.app.Fragment;

/**
 * The support library's Fragment under the name the pages use.
 */
public class SupportFragment extends Fragment {
}
