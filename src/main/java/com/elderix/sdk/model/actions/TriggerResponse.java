package com.elderix.sdk.model.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import lornevia.theme.Logger4;
import lornevia.theme.MacroConfig;
import lornevia.theme.RequestParams2;
import lornevia.theme.StringUtils2;
import lornevia.theme.TrackingEnv;
import lornevia.theme.TrackingManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an ad does when one of its trigger events fires (open a url, track, ...). Built from the
 * trigger's JSON by a(JSONObject), carried as a Parcelable to the event handler, run by
 * a(TrackingEnv).
 */
public abstract class TriggerResponse implements Parcelable {
  /** action name */
  protected String a = null;
  /** value: the url, package or data to open */
  protected String b = null;
  /** tracking urls */
  protected String[] c = null;
  /** filter url: the url is macro-expanded before it is opened */
  protected boolean e = false;
  /** tracking posts: {"url", "payload"} */
  protected JSONArray f = null;
  /** the JSON the response was built from */
  protected JSONObject i = null;
  /** progress tracking by offset */
  protected JSONArray j = null;

  public boolean a(JSONObject json) throws JSONException {
    if (json == null) {
      return false;
    }
    this.i = json;
    this.a = json.optString("action", null);
    return true;
  }

  public abstract void a(TrackingEnv env);

  /** The url a click on the ad opens. */
  public String a() {
    return this.b;
  }

  /** Tracking urls by playback offset, ascending. */
  public JSONArray b() {
    return this.j;
  }

  /** Whether the response names an action to run; a trigger without one counts as failed. */
  public boolean d() {
    return this.a != null;
  }

  public boolean c() {
    return this.e;
  }

  /**
   * Opens url in the browser or store that handles it; with filterUrl its macros are expanded
   * first. Returns false when the url is empty or nothing can open it.
   */
  public static boolean a(boolean filterUrl, Context context, RequestParams2 macroResolver, String url, MacroConfig config) {
    if (context == null || StringUtils2.isEmpty(url)) {
      return false;
    }
    try {
      if (filterUrl && macroResolver != null) {
        url = TrackingManager.replaceMacrosWithConfig(url, macroResolver, config);
      }
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return true;
    } catch (Exception ex) {
      Logger4.error(ex);
      return false;
    }
  }

  /** Writes the fields; b(Parcel) reads them back in this order. */
  protected void a(Parcel parcel) {
    parcel.writeString(this.a);
    parcel.writeString(this.b);
    parcel.writeStringArray(this.c);
    parcel.writeInt(this.e ? 1 : 0);
    parcel.writeString(this.f != null ? this.f.toString() : null);
    parcel.writeString(this.i != null ? this.i.toString() : null);
    parcel.writeString(this.j != null ? this.j.toString() : null);
  }

  /** Reads what a(Parcel) wrote; the source JSON is parsed again so a subclass gets its own fields back. */
  protected void b(Parcel parcel) {
    this.a = parcel.readString();
    this.b = parcel.readString();
    this.c = parcel.createStringArray();
    this.e = parcel.readInt() != 0;
    try {
      String posts = parcel.readString();
      String json = parcel.readString();
      String offsets = parcel.readString();
      if (json != null) {
        a(new JSONObject(json));
      }
      this.f = posts != null ? new JSONArray(posts) : null;
      this.j = offsets != null ? new JSONArray(offsets) : null;
    } catch (JSONException ex) {
      Logger4.error(ex);
    }
  }
}
