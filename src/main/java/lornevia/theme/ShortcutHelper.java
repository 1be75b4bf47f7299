/*
 * Create and delete each build a launcher shortcut intent and hand it to sendShortcutRequest. That
 * method first loads the task's icon asynchronously. The intent is filled and broadcast only after
 * the load completes and the bitmap shrinks to a non-null result. Icon-load failures, shrink
 * failures and exceptions all end in onFailure, while a cancelled load reports nothing to the
 * callback.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

/**
 * 建立或删除桌面快捷方式的辅助类.
 *
 */
public class ShortcutHelper {

  /**
   * 创建快捷方式
   *
   * @param context  context对象
   * @param task     task对象
   * @param callback callback
   */
  public static void createShortcut(final Context context, final NotifyTask task,
      final ShortcutCallback callback) {
    // The intent is only filled and sent once the icon has loaded.
    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

    if (Logger.isDebug()) {
      Logger.debug("ShortCut", "创建快捷方式");
      Logger.debug("ShortCut", "createShortCut: appName = " + task.appName);
      Logger.debug("ShortCut", "createShortCut: imageResUrl = " + task.imageUrl);
    }

    sendShortcutRequest(shortcut, context, task, callback);
  }

  /**
   * 删除快捷方式
   *
   * @param context  context对象
   * @param task     task
   * @param callback callback
   */
  public static void deleteShortcut(final Context context, final NotifyTask task,
      final ShortcutCallback callback) {
    if (Logger.isDebug()) {
      Logger.debug("ShortCut", "删除快捷方式");
      Logger.debug("ShortCut", "deleteShortCut: pkgName = " + task.packageName);
    }
    // Deletion goes through the same icon-loading path, so a failed icon load also fails a delete.
    Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
    sendShortcutRequest(shortcut, context, task, callback);
  }

  /**
   * 向系统发送快捷方式的请求.
   */
  private static void sendShortcutRequest(final Intent intent, final Context context,
      final NotifyTask task, final ShortcutCallback callback) {
    // The outcome arrives through the image loader's listener, so both public methods return
    // before success or failure is known.
    ImageLoaderProvider.getInstance(context)
        .loadImage(task.imageUrl, ImageLoaderProvider.getDefaultOptions(), new ImageLoadListener() {
          @Override
          public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {

            if (Logger.isDebug()) {
              Logger.debug("ShortCut", "快捷方式意图创建失败(icon图片加载失败)");
            }
            callback.onFailure();
          }

          // Cancellation invokes neither callback method, so the caller never gets a result.
          @Override
          public void onLoadingCancelled(String imageUri, View view) {
          }

          @Override
          public void onLoadingStarted(String imageUri, View view) {
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            try {
              // A null result from shrinking is treated as a failure in the else branch below.
              loadedImage = RefluxUtils.shrinkBitmap(context, loadedImage, 48);
              if (loadedImage != null) {
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, loadedImage);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, task.appName);
                // The "duplicate" extra set to false asks the launcher not to add a second copy of
                // the shortcut.
                intent.putExtra("duplicate", false);
                // Tapping the shortcut fires this custom action, restricted to this app's package
                // and carrying the target package name and app URL.
                Intent actionIntent =
                    new Intent("android.intent.action.shelldlsdk.grid");
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                actionIntent.putExtra("short_cut_pkgname", task.packageName);
                actionIntent.putExtra("short_cut_pkgURL", task.appUrl);
                actionIntent.setPackage(context.getPackageName());
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
                context.sendBroadcast(intent);

                if (Logger.isDebug()) {
                  Logger.debug("ShortCut", "ctx.getPackageName() = " + context.getPackageName());
                }

                // Success means only that the broadcast was sent, not that the launcher accepted
                // it.
                callback.onSuccess();
              } else {
                if (Logger.isDebug()) {
                  Logger.debug("ShortCut", "快捷方式意图创建失败(icon格式化失败)");
                }
                callback.onFailure();
              }
            } catch (Exception e) {
              if (Logger.isDebug()) {
                e.printStackTrace();
              }
              callback.onFailure();
            }
          }
        });
  }
}
