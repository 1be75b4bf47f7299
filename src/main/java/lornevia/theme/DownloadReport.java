/*
 * Sends download-state events through PastaReportHelper, using the context from GridAdScheduler.
 * Each event carries a JSON object with the state string under "k_d_s_t" and the URL under "url".
 * Video states share one event key and GIF states share another. A JSONException while building
 * the object is caught and logged only in debug builds, so it does not reach the caller.
 */
package lornevia.theme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载上报
 *
 */
public class DownloadReport {

  /** 上报视频下载开始 */
  public static void reportVideoStart(String url) {
    reportState(url, "g_sdk_video_download_start");
  }

  /** 上报视频下载成功 */
  public static void reportVideoSuccess(String url) {
    reportState(url, "g_sdk_video_download_success");
  }

  /** 上报视频下载中断 */
  public static void reportVideoBreakOff(String url) {
    reportState(url, "g_sdk_video_download_break_off");
  }

  /** 上报视频断点续传成功 */
  public static void reportVideoBreakpointSuccess(String url) {
    reportState(url, "g_sdk_video_download_breakpoint_success");
  }

  /**
   * Builds the payload for any video state string and reports it under the shared video event key;
   * the four video helpers above all route here.
   */
  public static void reportState(String url, String state) {
    try {
      JSONObject data = new JSONObject();
      data.put("k_d_s_t", state);
      data.put("url", url);
      PastaReportHelper.report(GridAdScheduler.getContext(), "g_sdk_video_download_state", data);
    } catch (JSONException e) {
      if (Logger.isDebug()) {
        Logger.error("reportTag", "create report content failed.", e);
      }
    }
  }

  /**
   * Same payload shape as reportState, but with a fixed GIF start state under the GIF event key
   * and its own log tag.
   */
  public static void reportGifStart(String url) {
    try {
      JSONObject data = new JSONObject();
      data.put("k_d_s_t", "g_sdk_gif_download_start");
      data.put("url", url);
      PastaReportHelper.report(GridAdScheduler.getContext(), "g_sdk_gif_download_state", data);
    } catch (JSONException e) {
      if (Logger.isDebug()) {
        Logger.error("SDKGrid", "create report content failed.", e);
      }
    }
  }

  public static void reportGifSuccess(String url) {
    // A null context skips the report here. The other methods leave that check to
    // PastaReportHelper.report.
    if (GridAdScheduler.getContext() != null) {
      try {
        JSONObject data = new JSONObject();
        data.put("k_d_s_t", "g_sdk_gif_download_success");
        data.put("url", url);
        PastaReportHelper.report(GridAdScheduler.getContext(), "g_sdk_gif_download_state", data);
      } catch (JSONException e) {
        if (Logger.isDebug()) {
          Logger.error("SDKGrid", "create report content failed.", e);
        }
      }
    }
  }
}
