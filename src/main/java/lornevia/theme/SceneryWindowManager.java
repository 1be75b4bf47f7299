package lornevia.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.dl.shell.common.download.AdData;

/**
 * Shows a scene's view, built from its SceneRegistry class, as a dialog window over other apps.
 * The button opens the recommended package's ad link or store page; both buttons close it.
 */
public class SceneryWindowManager implements SceneryClickListener {
    private static SceneryWindowManager instance;
    private final Context context;
    private Dialog dialog;
    private SceneryView sceneryView;

    private SceneryWindowManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SceneryWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new SceneryWindowManager(context);
        }
        return instance;
    }

    /** The window may show: the config's switch is on and the app may draw over other apps. */
    public boolean isEnabled() {
        if (!SceneUtils.getConfig(context).optBoolean("window_enabled", true)) {
            return false;
        }
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public void show(Bundle extras) {
        Class<?> cls = SceneRegistry.getSceneClass(extras.getString("scenery_extra_name"));
        if (cls == null) {
            Logger.w("ShellScene", "no view for " + extras.getString("scenery_extra_name"));
            return;
        }
        SceneryView view;
        try {
            view = (SceneryView) cls.newInstance();
        } catch (Exception e) {
            Logger.error("ShellScene", "can't create " + cls, e);
            return;
        }
        dismiss();
        view.extras = extras;
        view.setOnScneryViewClickListener(this);
        view.render(SceneryAdManager.getInstance().getAd(extras.getString("scenery_extra_recommend_package")));

        Dialog d = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        d.setContentView(view);
        Window window = d.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE);
        d.show();
        dialog = d;
        sceneryView = view;
        view.onShow();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** The view of the dialog that shows now, or null. */
    public SceneryView getSceneryView() {
        return isShowing() ? sceneryView : null;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            sceneryView = null;
        }
    }

    @Override
    public void onButtonClick(SceneryView view) {
        String pkg = view.extras.getString("scenery_extra_recommend_package");
        if (TextUtils.isEmpty(pkg)) {
            pkg = view.getDefaultRecommendPkg();
        }
        AdData ad = SceneryAdManager.getInstance().getAd(pkg);
        String url;
        if (ad != null && !TextUtils.isEmpty(ad.storeUrl) && !"usedefault".equals(ad.storeUrl)) {
            url = ad.storeUrl;
        } else if (!TextUtils.isEmpty(pkg)) {
            url = "https://play.google.com/store/apps/details?id=" + pkg + "&referrer=utm_source%3D"
                    + context.getPackageName() + "%26utm_medium%3D" + view.extras.getString("scenery_extra_entry");
        } else {
            url = null;
        }
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (url.startsWith("https://play.google.com/") && NetworkUtil.isPackageInstalled(context, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.w("ShellScene", "can't open " + url);
            }
        }
        dismiss();
    }

    @Override
    public void onCloseClick(SceneryView view) {
        dismiss();
    }
}
