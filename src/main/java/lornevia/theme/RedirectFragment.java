/*
 * Fragment counterpart of the redirect activity for the framework fragment API. newInstance packs
 * the URL, tracker map and ad into arguments under the same keys the activity reads from its
 * intent. onCreateView unpacks them into a RedirectLayout that uses the shared tracking store. The
 * layout's finish callback removes this fragment from its activity's fragment manager instead of
 * closing an activity.
 */
package lornevia.theme;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avocarrot.androidsdk.BaseModel;

import java.util.HashMap;
import java.util.List;

@TargetApi(11)
public class RedirectFragment extends Fragment {

    public static RedirectFragment newInstance(String url, HashMap<String, List<String>> urlTrackers, BaseModel adObject) {
        RedirectFragment redirectFragment = new RedirectFragment();

        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putSerializable("urlTrackers", urlTrackers);
        args.putParcelable("AdObject", adObject);
        redirectFragment.setArguments(args);
        return redirectFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = "";
        BaseModel adObject = null;
        HashMap<String, List<String>> urlTrackers = null;

        // Any failure here, such as absent arguments, leaves the defaults in place, so the layout
        // is still built, possibly with an empty URL and null trackers and ad.
        try {
            Bundle args = getArguments();
            url = args.getString("URL");
            urlTrackers = (HashMap<String, List<String>>) args.getSerializable("urlTrackers");
            adObject = args.getParcelable("AdObject");
        } catch (Exception ignored) {
        }

        RedirectLayout redirectLayout = new RedirectLayout(inflater.getContext(), FunnelAdController.getTrackingStore(), url, urlTrackers, adObject) {
            @Override
            void finishRedirect() {
                removeSelf();
            }
        };

        EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|RedirectFragment onCreateView", null, "url", url);

        return redirectLayout;
    }

    /**
     * Tries a normal commit first; if that throws, for instance after the activity has saved its
     * state, it retries with commitAllowingStateLoss, and if that also fails it only logs, leaving
     * the fragment attached.
     */
    void removeSelf() {
        try {
            getActivity()
                    .getFragmentManager()
                    .beginTransaction()
                    .remove(this).commit();
        } catch (Exception e) {
            try {
                getActivity()
                        .getFragmentManager()
                        .beginTransaction()
                        .remove(this)
                        .commitAllowingStateLoss();
            } catch (Exception e2) {
                EventLogger.logWithThrowable(LogLevel.ERROR, "Could not remove RedirectFragment", e2);
            }
        }
    }
}
