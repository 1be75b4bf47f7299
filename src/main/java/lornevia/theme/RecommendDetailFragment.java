package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.shell.common.download.AdData;
import com.dl.shell.video.gif.GifViewController;
import com.dl.shell.video.video.VideoViewController;

/**
 * The recommend (detail) page of a grid ad: title bar, icon, description, the big image, gif or
 * video, and the install button, which launches the app or opens the store; with the ad's
 * shortcut prompt on, it also puts the app on the desktop. The store referrer's medium is
 * "DEntry" + the ad's index.
 */
public class RecommendDetailFragment extends Fragment implements View.OnClickListener {
    protected AdData adData;
    private int index;
    private View rootView;
    private RecommendCase contentType = RecommendCase.RECOMMEND_CASE_BIGBITMAP;
    private boolean shortcutPrompt;

    public static RecommendDetailFragment newInstance(AdData addata, int index) {
        RecommendDetailFragment fragment = new RecommendDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("addata", addata);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected int getLayoutId() {
        return LayoutIds.fragment_recommend;
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        adData = getArguments().getParcelable("addata");
        index = getArguments().getInt("index", 1);
        initViews();
        GridStatsReporter.reportDetailPageShow(adData, contentType.toString());
        return rootView;
    }

    protected void initViews() {
        ((TextView) findView(ViewIds.tv_titl_name)).setText(adData.title);
        findView(ViewIds.iv_back).setOnClickListener(this);
        ImageLoaderProvider.getInstance(getContext()).loadImage(adData.listImageUrl, (ImageView) findView(ViewIds.iv_ad_icon),
                ImageLoaderProvider.getDisplayOptions());
        if (!TextUtils.isEmpty(adData.description)) {
            ((TextView) findView(ViewIds.tv_ad_decs)).setText(Html.fromHtml(adData.description));
        }
        ImageView image = (ImageView) findView(ViewIds.iv_banner);
        GifViewController gif = (GifViewController) findView(ViewIds.gifview);
        VideoViewController video = (VideoViewController) findView(ViewIds.video_layout);
        image.setVisibility(adData.mediaType == 0 ? View.VISIBLE : View.GONE);
        gif.setVisibility(adData.mediaType == 1 ? View.VISIBLE : View.GONE);
        video.setVisibility(adData.mediaType == 2 ? View.VISIBLE : View.GONE);
        if (adData.mediaType == 1) {
            contentType = RecommendCase.RECOMMEND_CASE_GIF;
            gif.setAdDataDefault(adData, 3);
            gif.refresh();
        } else if (adData.mediaType == 2) {
            contentType = RecommendCase.RECOMMEND_CASE_VIDEO;
            video.setAdDataWithDefaultType(adData, 3);
            video.play();
        } else {
            ImageLoaderProvider.getInstance(getContext()).loadImage(adData.imageUrl, image, ImageLoaderProvider.getDisplayOptions());
        }
        shortcutPrompt = adData.isShortcutEnabled() && GridConfigHelper.isShortcutPromptEnabled()
                && !TextUtils.isEmpty(adData.shortcutTitle);
        TextView tip = (TextView) findView(ViewIds.tv_tip);
        tip.setVisibility(shortcutPrompt ? View.VISIBLE : View.GONE);
        tip.setText(adData.shortcutTitle);
        TextView button = (TextView) findView(ViewIds.install_btn_textview);
        if (!TextUtils.isEmpty(adData.buttonText)) {
            button.setText(adData.buttonText);
        }
        button.setTypeface(TypefaceLoader.getTypeface(2));
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.iv_back) {
            getActivity().finish();
            return;
        }
        Context context = getContext();
        GridStatsReporter.reportDetailPageClick(adData, contentType.toString());
        if (NetworkUtil.isPackageInstalled(context, adData.pkgName)) {
            RefluxUtils.launchApp(context, adData.pkgName);
            return;
        }
        GridPrefs.saveAddata(context, contentType.toString(), adData, "recommend_page");
        if (shortcutPrompt) {
            addShortcut(context);
        }
        String url = adData.storeUrl;
        if (TextUtils.isEmpty(url) || "usedefault".equals(url)) {
            url = "https://play.google.com/store/apps/details?id=" + adData.pkgName + "&referrer="
                    + AppUtils.getReferrer(context, "DEntry" + index, "a");
        }
        if (NetworkUtil.isPackageInstalled(context, "com.android.vending")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
            ReportSender.reportStoreOpen(context, adData.pkgName, adData.sourceType, adData.logId, adData.adId,
                    contentType.toString(), adData.caseValue);
        } else {
            ReportSender.reportFallback(context, adData.pkgName, adData.sourceType, adData.logId, adData.adId,
                    contentType.toString(), adData.caseValue);
            RefluxUtils.openUrl(context, url);
        }
    }

    /** Puts the app on the desktop; the shortcut is removed again once the app is installed. */
    private void addShortcut(final Context context) {
        final NotifyTask task = new NotifyTask();
        task.appName = adData.title;
        task.imageUrl = adData.listImageUrl;
        task.packageName = adData.pkgName;
        task.appUrl = adData.storeUrl;
        ShortcutHelper.createShortcut(context, task, new ShortcutCallback() {
            @Override
            public void onSuccess() {
                GridPrefs.saveShortcut(context, task);
            }

            @Override
            public void onFailure() {
                Logger.d("SDKGrid", "shortcut not made for " + task.packageName);
            }
        });
    }
}
