/*
 * Static helpers shared by the ad and video code: hex hashing of strings, unit and memory
 * conversions, stream copying, URL classification, view replacement and building tracking-URL maps
 * from a VideoModel. The main flow is redirectToUrlWithModel. It tries a redirect activity, then a
 * support or platform fragment, then a plain ACTION_VIEW intent, and afterwards fires tracking
 * URLs on a background thread through fireTrackingUrls. getTrackingUrls turns a model's named
 * tracking events into a SparseArray keyed by integer progress values.
 */
package lornevia.theme;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avocarrot.androidsdk.BaseModel;
import com.avocarrot.androidsdk.VideoModel;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class VastUtils {

  private static Pattern urlPattern = null;

  /**
   * Returns the lowercase 40-character hex SHA-1 of the UTF-8 bytes of param. On null or empty
   * input, or on any failure, it logs a warning and returns the empty string, so callers must
   * treat "" as failure.
   */
  public static String sha1(String param) {
    String sha1 = "";
    if (TextUtils.isEmpty(param)) {
      EventLogger.log(LogLevel.WARN, "Problem on encrypt, input is empty");
    } else {
      try {
        MessageDigest crypt = MessageDigest.getInstance("SHA-1");
        crypt.reset();
        crypt.update(param.getBytes("UTF-8"));
        byte b[] = crypt.digest();
        for (byte aB : b) {
          // Adding 0x100 forces three hex digits, and substring(1) then keeps a zero-padded pair:
          // byte 0x0a gives 10+256=266, "10a", then "0a". A negative byte is first masked by 0xff
          // into 0..255.
          String hexString = Integer.toString((aB & 0xff) + 0x100, 16).substring(1);
          sha1 += hexString;
        }
      } catch (NoSuchAlgorithmException e) {
        EventLogger.log(LogLevel.WARN, "Problem with udID: " + e.toString());
      } catch (UnsupportedEncodingException e) {
        EventLogger.log(LogLevel.WARN, "Problem with udID: " + e.toString());
      } catch (Exception e) {
        EventLogger.log(LogLevel.WARN, "Problem with udID: " + e.toString());
      }
    }

    return sha1;
  }

  /**
   * Converts density-independent pixels to whole pixels with the display metrics, and adds 0.5
   * before truncating so that positive values round to nearest: 3dp at density 1.5 is 4.5, plus
   * 0.5 gives 5.
   */
  public static int dpToPx(float dp, Context context) {
    Resources r = context.getResources();
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    return (int) (px + 0.5f);
  }

  /**
   * Returns one seventh of the app's heap limit in bytes, where getMemoryClass reports megabytes.
   * A memory class of 64 gives 1024*1024*64/7 = 9586980 bytes.
   */
  public static int getMemoryBudget(Context context) {
    final ActivityManager systemMgr =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    final boolean isLargeHeap =
        (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    int memoryClass = systemMgr.getMemoryClass();
    // getLargeMemoryClass exists only from API 11, so it is used only when the manifest asks for a
    // large heap and the device is new enough.
    if (isLargeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      memoryClass = MemoryClassHelper.getLargeMemoryClass(systemMgr);
    }
    return (1024 * 1024 * memoryClass / 7);
  }

  /**
   * Copies everything from inputStream to outputStream in 16 KB chunks until end of stream, then
   * flushes. Neither stream is closed, so the caller keeps ownership of both. A null stream raises
   * IOException before anything is read.
   */
  public static void copyStream(final InputStream inputStream, final OutputStream outputStream)
      throws IOException {
    if (inputStream == null || outputStream == null) {
      throw new IOException("Unable to copy from or to a null stream.");
    }
    final byte temp[] = new byte[16384];
    int bytesRead;
    while ((bytesRead = inputStream.read(temp)) != -1) {
      outputStream.write(temp, 0, bytesRead);
    }
    outputStream.flush();
  }

  /**
   * Reads the stream to its end and returns all bytes. The whole content is held in memory, and
   * the stream is left open for the caller to close.
   */
  public static byte[] readBytes(final InputStream inputStream) throws IOException {
    final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    final byte[] buffer = new byte[16384];
    int bytesRead;
    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
      byteBuffer.write(buffer, 0, bytesRead);
    }
    byteBuffer.flush();
    return byteBuffer.toByteArray();
  }

  /**
   * Logs an IOException from close instead of propagating it, so this can run in finally blocks
   * without hiding an earlier exception. A null c is ignored.
   */
  public static void closeQuietly(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException e) {
        EventLogger.log(LogLevel.WARN, "Unable to close stream: " + e.toString());
      }
    }
  }

  /**
   * True when at least one activity that accepts the default category matches the intent. Any
   * exception from the package manager yields false instead of propagating.
   */
  static boolean canResolveIntent(Context context, Intent intent) {
    boolean resolves = false;
    try {
      int flag = PackageManager.MATCH_DEFAULT_ONLY;
      List<ResolveInfo> ril =
          context.getPackageManager().queryIntentActivities(intent, flag);
      if (ril.size() > 0) {
        resolves = true;
      }
    } catch (Exception e) {
      resolves = false;
    }
    return resolves;
  }

  static boolean isHttpUrl(String url) {
    if (url != null) {
      Uri uri = Uri.parse(url);
      String scheme = uri.getScheme();
      return "http".equals(scheme) || "https".equals(scheme);
    }
    return false;
  }

  /**
   * Treats a URL as a store link when its host is one of the two store hosts, whatever its scheme,
   * or when its scheme is market.
   */
  static boolean isMarketUrl(String url) {
    if (url != null) {
      Uri uri = Uri.parse(url);
      String scheme = uri.getScheme();
      String host = uri.getHost();
      return "play.google.com".equals(host)
          || "market.android.com".equals(host)
          || "market".equals(scheme);
    }
    return false;
  }

  static boolean isNonWebUrl(String url) {
    return isMarketUrl(url) || !isHttpUrl(url);
  }

  /**
   * Returns the lowercase 32-character hex MD5 of the string's bytes in the platform default
   * charset. Only a missing algorithm is caught, which returns "". A null s throws
   * NullPointerException.
   */
  public static final String md5(final String s) {
    final String MD5 = "MD5";
    try {
      // Create MD5 Hash
      MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuilder hexString = new StringBuilder();
      for (byte aMessageDigest : messageDigest) {
        String h = Integer.toHexString(0xFF & aMessageDigest);
        while (h.length() < 2) h = "0" + h;
        hexString.append(h);
      }
      return hexString.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Probes for a class by name with Class.forName, which also initializes it. Every Throwable,
   * linkage errors included, is reported as absent.
   */
  static boolean classExists(String name) {
    boolean isExist = false;
    try {
      Class.forName(name);
      isExist = true;
    } catch (ClassNotFoundException ce) {
      isExist = false;
    } catch (Exception | Error e) {
      isExist = false;
    } catch (Throwable tr) {
      isExist = false;
    }

    return isExist;
  }

  /**
   * Puts newView at oldView's child index with the same layout params and view id, so sibling
   * order and id-based lookups keep working. Throws if either view is null or oldView has no
   * parent. A parent that is not a ViewGroup fails the cast with ClassCastException.
   */
  static void replaceView(View oldView, View newView) throws Exception {
    if (oldView == null || newView == null) {
      throw new Exception("Could not replace null View");
    }
    if (oldView.getParent() == null) {
      throw new Exception("View doesn't include in layout");
    }

    ViewGroup parent = (ViewGroup) oldView.getParent();
    if (parent == null) {
      throw new Exception("View hasn't added in ViewGroup");
    }

    int index = parent.indexOfChild(oldView);
    ViewGroup.LayoutParams params = oldView.getLayoutParams();
    parent.removeView(oldView);
    parent.addView(newView, index, params);
    newView.setId(oldView.getId());
    parent.requestLayout();
  }

  /**
   * Builds a RelativeLayout holding a ProgressBar centred in it. The plain constructor is the
   * fallback for when the styled one throws.
   */
  static View createLoadingView(Context context) {
    RelativeLayout layout = new RelativeLayout(context);
    ProgressBar bar;

    try {
      bar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
    } catch (Exception e) {
      bar = new ProgressBar(context);
    }

    RelativeLayout.LayoutParams barParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    barParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    layout.addView(bar, barParams);
    return layout;
  }

  /**
   * Maps each tracking event of videoModel to a progress key and merges the event's URLs under
   * that key. start, firstQuartile, midpoint, thirdQuartile and complete become 0, 25, 50, 75 and
   * 100, matched case-insensitively. Other events that do not start with the progress name are
   * skipped. Returns null for a null model.
   */
  public static SparseArray<List<String>> getTrackingUrls(VideoModel videoModel) {
    if (videoModel == null) {
      return null;
    }

    SparseArray<List<String>> trackingUrls = new SparseArray<>();
    for (Map.Entry<String, List<String>> entry : videoModel.m.entrySet()) {
      String event = entry.getKey();
      List<String> urls = entry.getValue();
      Integer progress = null;

      if (TrackingEvent.start.name().equalsIgnoreCase(event)) {
        progress = 0;
      } else if (TrackingEvent.firstQuartile.name().equalsIgnoreCase(event)) {
        progress = 25;
      } else if (TrackingEvent.midpoint.name().equalsIgnoreCase(event)) {
        progress = 50;
      } else if (TrackingEvent.thirdQuartile.name().equalsIgnoreCase(event)) {
        progress = 75;
      } else if (TrackingEvent.complete.name().equalsIgnoreCase(event)) {
        progress = 100;
      } else if (event.startsWith(TrackingEvent.progress.name())) {
        String offset = event.substring(TrackingEvent.progress.name().length() + 1);
        if (TextUtils.isEmpty(offset)) {
          continue;
        }

        // A percentage offset is used directly and truncated to an int: "12.5%" gives 12.
        if (offset.endsWith("%")) {
          progress = Double.valueOf(offset.substring(0, offset.length() - 1)).intValue();
        } else {
          // Any other offset is parsed as a duration and expressed as a truncated percentage of
          // videoModel.h: a parsed 15 against 60 gives 25. The division is in double, so a zero
          // videoModel.h turns a positive duration into Integer.MAX_VALUE.
          long duration = VastUtils2.parseDuration(offset);
          progress = Double.valueOf(((double) duration / videoModel.h) * 100).intValue();
        }
      } else {
        continue;
      }

      // The existing list is fetched and extended, so events that share a key, such as midpoint
      // and "50%", pool their URLs. A key is still stored when urls is null, holding an empty
      // list.
      List<String> urlList = trackingUrls.get(progress);
      if (urlList == null) {
        urlList = new ArrayList<>();
      }
      if (urls != null) {
        urlList.addAll(urls);
      }
      trackingUrls.put(progress, urlList);
    }
    return trackingUrls;
  }

  /**
   * Short form with no tracking ids and no model. With baseModel null, the intent fallback reports
   * nothing to the tracking store.
   */
  static boolean redirectToUrl(Context context, String url, List<String> trackingUrls,
      AdEventListener adEventListener) {
    return VastUtils.redirectToUrlWithModel(context, url, trackingUrls, null,
        adEventListener, null);
  }

  /**
   * Opens url through the first route that works. That is an explicit RedirectActivity if it
   * resolves, else a support fragment on an ActivityHost, else a platform fragment on an API 11+
   * Activity, else an ACTION_VIEW intent. It then fires the tracking URLs, notifies the listener
   * and returns true. Any exception is logged and gives false, with no tracking fired.
   */
  static boolean redirectToUrlWithModel(Context context, String url, List<String> trackingUrls,
      HashMap<String, List<String>> trackingIdsMap, AdEventListener adEventListener,
      BaseModel baseModel) {
    boolean isSuccess = false;
    try {
      Intent intent = new Intent(context, RedirectActivity.class);
      // NEW_TASK lets startActivity work when context is not an Activity, such as an application
      // context.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("URL", url);
      // The cast selects the Parcelable overload of putExtra.
      intent.putExtra("AdObject", (Parcelable) baseModel);
      boolean abletoIntent = false;
      if (VastUtils.canResolveIntent(context, intent)) {
        try {
          context.startActivity(intent);
          EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|start RedirectActivity", null);
          abletoIntent = true;
        } catch (ActivityNotFoundException anfe) {
          abletoIntent = false;
        }
      }
      // Reached when no activity resolves or when starting it throws ActivityNotFoundException.
      if (!abletoIntent) {
        boolean isSupportLibraryClassExists = false;
        try {
          isSupportLibraryClassExists =
              VastUtils.classExists("android.support.v4.app.FragmentActivity");
        } catch (Throwable e) {
          isSupportLibraryClassExists = false;
        }

        // The support route needs the support library on the classpath and a host with
        // getSupportFragmentManager. The fragment is added over android.R.id.content under a fixed
        // tag.
        if (isSupportLibraryClassExists
            && context instanceof ActivityHost) {
          RedirectFragmentCompat fragment =
              RedirectFragmentCompat.newInstance(url, trackingIdsMap, baseModel);
          ((ActivityHost) context).getSupportFragmentManager()
              .beginTransaction()
              .add(android.R.id.content, fragment, "AVOCARROT_REDIRECT_FRAGMENT")
              .commit();
          EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|add RedirectFragmentCompat", null);
        } else if (context instanceof Activity
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          Activity activity = (Activity) context;
          RedirectFragment fragment =
              RedirectFragment.newInstance(url, trackingIdsMap, baseModel);
          android.app.FragmentManager fragmentManager = activity.getFragmentManager();
          fragmentManager.beginTransaction()
              .add(android.R.id.content, fragment, "AVOCARROT_REDIRECT_FRAGMENT")
              .commit();
          EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|add RedirectFragment", null);
        } else {
          // The last route hands the URL to any app that handles ACTION_VIEW. If none does,
          // startActivity throws and the method returns false. Only this route reports
          // baseModel.b() to the tracking store.
          Uri uri = Uri.parse(url);
          Intent it = new Intent(Intent.ACTION_VIEW, uri);
          it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(it);
          EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|start Intent", null);

          if (baseModel != null) {
            FunnelAdController.getTrackingStore().onExternalRedirect(baseModel.b());
          }
        }
      }
      // Runs for every route that did not throw.
      VastUtils.fireTrackingUrls(trackingUrls);

      if (adEventListener != null) {
        adEventListener.onRedirected();
      }
      isSuccess = true;
    } catch (Exception exception) {
      EventLogger.logWithThrowable(LogLevel.ERROR, "Could not redirect to URL", exception, "url",
          url);
    }

    return isSuccess;
  }

  // converts a list of urls to a Runnable and fires them
  public static void fireTrackingUrls(List<String> trackingUrls) {
    // check if urls' list is null / empty
    if ((trackingUrls == null) || (trackingUrls.size() <= 0)) {
      return;
    }
    // Each call starts its own thread and nothing joins it, so the caller does not wait for the
    // requests.
    Runnable trackRunnable = new UrlTracker(trackingUrls);
    new Thread(trackRunnable).start();
  }

  /**
   * Removes a leading "video" and lowercases the next character, so "videoClickThrough" becomes
   * "clickThrough". "video" alone gives "", and null, empty or unprefixed input comes back
   * unchanged.
   */
  public static String stripVideoPrefix(final String assetUri) {
    if (!TextUtils.isEmpty(assetUri)
        && assetUri.startsWith("video")) {
      final String strippedUri =
          assetUri.substring("video".length());
      final char chars[] = strippedUri.toCharArray();
      if (chars.length > 0) chars[0] = Character.toLowerCase(chars[0]);
      return new String(chars);
    } else {
      return assetUri;
    }
  }

  /**
   * Height in pixels, taken from the resources' display metrics.
   */
  public static int getScreenHeight(Context mContext) {
    return mContext.getResources().getDisplayMetrics().heightPixels;
  }

  /**
   * Walks up from currentView toward rootView and returns true only when currentView and every
   * ancestor up to and including rootView are VISIBLE. Size, alpha and on-screen position are not
   * checked. A view outside rootView's tree ends with false, either by a hidden ancestor or by the
   * caught exception.
   */
  public static boolean isVisibleWithin(View currentView, View rootView) {
    if (rootView == null || currentView == null) return false;
    if (rootView == currentView) return currentView.getVisibility() == View.VISIBLE;

    boolean currentViewVisible = currentView.getVisibility() == View.VISIBLE;
    View currentParent = null;

    try {
      currentParent = (View) currentView.getParent();
      while (currentViewVisible && currentParent.getVisibility() == View.VISIBLE) {
        if (currentParent == rootView) {
          return currentViewVisible;
        }
        currentView = currentParent;
        currentParent = (View) currentView.getParent();
      }
    } catch (Exception e) {
      // currentView is not attached to any ancestor
      return false;
    }

    return false;
  }

  /**
   * Measures the tight pixel bounds of text as drawn with the TextView's paint, whatever text the
   * view currently shows. Bounds are relative to the baseline origin, so top is usually negative.
   */
  public static Rect getTextBounds2(TextView mTextView, String text) {
    Rect bounds = new Rect();
    TextPaint textPaint = mTextView.getPaint();
    textPaint.getTextBounds(text, 0, text.length(), bounds);
    return bounds;
  }
}
