/*
 * Same redirect fragment built on SupportFragment and the support fragment manager. newInstance
 * stores the URL, tracker map and ad as arguments; onCreateView turns them into a RedirectLayout
 * using the shared tracking store. When the layout finishes, the fragment removes itself from its
 * activity.
 */
package lornevia.theme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avocarrot.androidsdk.BaseModel;

import java.util.HashMap;
import java.util.List;

public class RedirectFragmentCompat extends SupportFragment {

    public static RedirectFragmentCompat newInstance(String url, HashMap<String, List<String>> urlTrackers, BaseModel adObject) {
        RedirectFragmentCompat redirectFragment = new RedirectFragmentCompat();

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

        // A failed read keeps url empty and the tracker map and ad null; the layout is still
        // created with those values.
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
        EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|RedirectFragmentCompat onCreateView", null, "url", url);
        return redirectLayout;
    }

    /**
     * A plain commit can throw once the activity's state is saved; the fallback commits allowing
     * state loss, and a second failure is only logged, so the fragment stays attached.
     */
    void removeSelf() {
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } catch (Exception e2) {
                EventLogger.logWithThrowable(LogLevel.ERROR, "Could not remove RedirectFragmentCompat", e2);
            }
        }
    }
}
