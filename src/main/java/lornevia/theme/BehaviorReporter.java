/*
 * Builds flat JSON behavior records for ad events, group states and ad info, and hands each one to
 * StatReporter.getInstance(context).report under the "behavior" category. Most public methods only
 * fix a key string and forward to a shared builder: reportEventWithLog for per-network events,
 * reportGroupInfo for group states, or reportInfo for ad info. The rest build their record inline.
 * The report-level check always comes before any JSON is built. Every record carries a ts taken
 * from System.currentTimeMillis() at build time, and the class keeps no state between calls.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Each method builds one JSON object and passes it to StatReporter under "behavior". Whether it is
 * sent depends on AdSdkConfig's report level: info needs at least 1, group reports 2, events 3, and
 * error, dme and gp-url reports 4. A JSON failure drops the record silently.
 */
public class BehaviorReporter {

    /**
     * Used only as the tag of the debug log line in reportInfo.
     */
    static final String TAG = BehaviorReporter.class.getSimpleName();

    /**
     * Builds its record inline rather than through reportEventWithLog, so it never carries logId
     * or ip fields. Its parameter order is co, tsi, sid, which differs from the shared event
     * builders.
     */
    public static void reportFbEvent(Context context, int co, long tsi, int sid) {
        if (3 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("fbe").key("sid").value(sid).key("co").value(co)
                                .key("tsi").value(tsi).key("ts").value(System.currentTimeMillis()).endObject().toString(),
                        1);
            } catch (JSONException e) {
                return;
            }
        }

    }

    /**
     * The level-2 check sits here because reportGroupEvent does not test the level itself, so any
     * new caller of reportGroupEvent must check first.
     */
    public static void reportFbGroup(Context context, String state, int sid) {
        if (2 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            reportGroupEvent(context, "fbgr", state, sid);
        }
    }

    /**
     * Produces the same key, st, sid, ts record as reportGroupInfo but has no level gate;
     * reportFbGroup and reportFb1Group call it only after their own checks.
     */
    private static void reportGroupEvent(Context context, String key, String state, int sid) {
        try {
            StatReporter
                    .getInstance(context).report("behavior",
                    new JSONStringer().object().key("key").value(key).key("st").value(state).key("sid")
                            .value(sid).key("ts").value(System.currentTimeMillis()).endObject().toString(),
                    1);
        } catch (JSONException e) {
            return;
        }
    }

    public static void reportImeEvent(Context context, int sid, int co, long tsi, String logId) {
        reportEventWithLog(context, sid, co, tsi, "ime", logId);
    }

    /**
     * The ole key makes reportEventWithLog add an ip field resolved for the online type; the ime
     * key above gets no ip field.
     */
    public static void reportOleEvent(Context context, int sid, int co, long tsi, String logId) {
        reportEventWithLog(context, sid, co, tsi, "ole", logId);
    }

    /**
     * Like the other fixed-key event wrappers below, this passes a null logId through reportEvent.
     * The record therefore has no logId field, and because the key is not dle, dlhe or ole, it has
     * no ip field either.
     */
    public static void reportAmEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "ame");
    }

    public static void reportAm1Event(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "am1e");
    }

    public static void reportBzEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "bze");
    }

    public static void reportAdxEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "adxe");
    }

    /**
     * Any sdk other than exactly high, including null, selects dle. Both keys get an ip field
     * resolved for the native type; for example, sdk high gives key dlhe.
     */
    public static void reportDlEvent(Context context, int sid, int co, long tsi, String sdk, String logId) {
        if ("high".equals(sdk)) {
            reportEventWithLog(context, sid, co, tsi, "dlhe", logId);
        } else {
            reportEventWithLog(context, sid, co, tsi, "dle", logId);
        }
    }

    /**
     * Shortcut for events that never carry a log id.
     */
    private static void reportEvent(Context context, int sid, int co, long tsi, String key) {
        reportEventWithLog(context, sid, co, tsi, key, null);
    }

    /**
     * Fields go in the order key, sid, co, tsi, ts, then the optional logId and ip. logId is added
     * only when it is non-empty. ip is added only when getNetworkType returns a non-empty address,
     * which can happen only for dle, dlhe and ole. This level-3 gate covers every event wrapper
     * that routes here.
     */
    private static void reportEventWithLog(Context context, int sid, int co, long tsi, String key, String logId) {
        if (3 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter reporter = StatReporter.getInstance(context);
                JSONStringer jsonString = new JSONStringer().object().key("key").value(key).key("sid").value(sid)
                        .key("co").value(co).key("tsi").value(tsi).key("ts").value(System.currentTimeMillis());
                if (!TextUtils.isEmpty(logId)) {
                    jsonString.key("logId").value(logId);
                }
                String network = getNetworkType(key);
                if (!TextUtils.isEmpty(network)) {
                    // The resolved address goes through NetworkUtils2.encode, so the record holds
                    // the encoded form rather than the raw address.
                    jsonString.key("ip").value(NetworkUtils2.encode(network));
                }
                // Closes the object opened above; it must come after both optional keys so that
                // they land inside the object.
                jsonString.endObject();
                reporter.report("behavior", jsonString.toString(), 1);
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * Maps an event key to a network type for AdLoader3.resolveIp: dlhe and dle give native, ole
     * gives online, and any other key returns null without a lookup. The empty-string default is
     * what signals that no key matched.
     */
    private static String getNetworkType(String key) {
        String type = "";
        if (key.equals("dlhe") || key.equals("dle")) {
            type = "native";
        } else if (key.equals("ole")) {
            type = "online";
        }
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        return AdLoader3.resolveIp(type);
    }

    /**
     * The wrappers from here on fix only the key; the caller's state string is stored unchanged
     * under st.
     */
    public static void reportDlGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "dlgr", state, sid);
    }

    public static void reportImGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "imgr", state, sid);
    }

    public static void reportOlGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "olgr", state, sid);
    }

    public static void reportAmGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "amgr", state, sid);
    }

    public static void reportAm1Group(Context context, String state, int sid) {
        reportGroupInfo(context, "am1gr", state, sid);
    }

    public static void reportDlhGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "dlhgr", state, sid);
    }

    public static void reportAdxGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "adxgr", state, sid);
    }

    public static void reportMopubEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "mopube");
    }

    public static void reportMopubGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "mopubgr", state, sid);
    }

    public static void reportBzGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "bzgr", state, sid);
    }

    /**
     * Public so callers can report a group state under any key. Unlike reportGroupEvent, it checks
     * the level-2 gate itself. For example, reportDlGroup produces key dlgr, st as passed, sid and
     * ts.
     */
    public static void reportGroupInfo(Context context, String key, String state, int sid) {
        if (2 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value(key).key("st").value(state).key("sid")
                                .value(sid).key("ts").value(System.currentTimeMillis()).endObject().toString(),
                        1);
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * Native reports reuse the group format with st fixed to the string 0, so they pass through
     * the same level-2 gate.
     */
    public static void reportDlNative(Context context, int sid) {
        reportGroupInfo(context, "dln", Integer.toString(0), sid);
    }

    public static void reportImNative(Context context, int sid) {
        reportGroupInfo(context, "imn", Integer.toString(0), sid);
    }

    public static void reportOlNative(Context context, int sid) {
        reportGroupInfo(context, "oln", Integer.toString(0), sid);
    }

    public static void reportDlhNative(Context context, int sid) {
        reportGroupInfo(context, "dlhn", Integer.toString(0), sid);
    }

    /**
     * Carries no sid, unlike the per-network events.
     */
    public static void reportSrcEvent(Context context, int co, long tsi) {
        if (3 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("srce").key("co").value(co).key("tsi")
                                .value(tsi).key("ts").value(System.currentTimeMillis()).endObject().toString(),
                        1);
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * With prefix fb_, reportInfo emits the keys fb_info, fb_title and fb_img, plus the unprefixed
     * sid, pkg_name and ts.
     */
    public static void reportFbInfo(Context context, String title, String pkg, String imageUrl, int sid) {
        reportInfo(context, title, pkg, imageUrl, sid, "fb_");
    }

    /**
     * This path has no package to report, so the literal none fills pkg_name.
     */
    public static void reportAmInfo(Context context, String title, String imageUrl, int sid) {
        reportInfo(context, title, "none", imageUrl, sid, "am_");
    }

    public static void reportAm1Info(Context context, String title, String imageUrl, int sid) {
        reportInfo(context, title, "none", imageUrl, sid, "am1_");
    }

    /**
     * Only the level-1 gate applies, so info records are sent at any level of 1 or more. The
     * prefix is joined onto info, title and img; for example, am1_ gives am1_info, am1_title and
     * am1_img. It passes 0 rather than 1 as the last report argument. It catches any Exception, so
     * a failure in StatReporter or the logger is swallowed as well.
     */
    public static void reportInfo(Context context, String title, String pkg, String imageUrl, int sid, String prefix) {
        if (1 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            StatReporter reporter = StatReporter.getInstance(context);
            try {
                JSONStringer jsonString = new JSONStringer().object().key("key").value(prefix + "info").key("sid")
                        .value(sid).key(prefix + "title").value(title).key("pkg_name").value(pkg).key(prefix + "img")
                        .value(imageUrl).key("ts").value(System.currentTimeMillis()).endObject();
                reporter.report("behavior", jsonString.toString(), 0);
                // Runs only after report returns normally, so a report that throws leaves no log
                // line.
                DxLogger.logDebug(TAG, "infoReport=" + jsonString.toString());
            } catch (Exception e) {
                return;
            }
        }
    }

    public static void reportTbNative(Context context, int sid) {
        reportGroupInfo(context, "tbn", Integer.toString(0), sid);
    }

    public static void reportCmbNative(Context context, int sid) {
        reportGroupInfo(context, "cmbn", Integer.toString(0), sid);
    }

    public static void reportTbGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "tbgr", state, sid);
    }

    public static void reportTbEvent(Context context, int sid, int co, long tsi, String logId) {
        reportEventWithLog(context, sid, co, tsi, "tbe", logId);
    }

    public static void reportCmbGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "cmbgr", state, sid);
    }

    public static void reportCmbEvent(Context context, int sid, int co, long tsi, String logId) {
        reportEventWithLog(context, sid, co, tsi, "cmbe", logId);
    }

    public static void reportMopubBGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "mopubbgr", state, sid);
    }

    public static void reportDurtbGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "durtbgr", state, sid);
    }

    public static void reportAdmobBGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "admobbgr", state, sid);
    }

    public static void reportMopubBEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "mopubbe");
    }

    public static void reportDurtbEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "durtbe");
    }

    public static void reportAmisEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "amise");
    }

    public static void reportAdmobBEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "admobbe");
    }

    public static void reportTbwGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "tbwgr", state, sid);
    }

    public static void reportTbwEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "tbwe");
    }

    public static void reportAmisGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "amisgr", state, sid);
    }

    public static void reportOgEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "oge");
    }

    public static void reportOgGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "oggr", state, sid);
    }

    public static void reportFbisEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "fbise");
    }

    public static void reportFbisGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "fbisgr", state, sid);
    }

    /**
     * The result and pkg_name fields take the place of sid and tsi here; the record needs level 3.
     */
    public static void reportTfEvent(Context context, int result, String pkg, int co) {
        if (3 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("tfe").key("ts")
                                .value(System.currentTimeMillis()).key("result").value(result).key("pkg_name")
                                .value(pkg).key("co").value(co).endObject().toString(),
                        1);
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * Error records need level 4, the highest threshold in this class.
     */
    public static void reportErrorEvent(Context context, int type, String reason) {
        if (4 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("efe").key("ts")
                                .value(System.currentTimeMillis()).key("reason").value(reason).key("type")
                                .value(type).endObject().toString(),
                        1);
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * The two booleans map in opposite directions: co true gives -1 and co false gives 1, while
     * sco true gives 1 and sco false gives -1. So co false with sco false sends co 1 and sco -1.
     * tl is encoded with NetworkUtils2.encode, 0 is the last report argument, and the record needs
     * level 3.
     */
    public static void reportDmEvent(Context context, String pkg, boolean co, String loadp, boolean sco, String tl) {
        if (3 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter.getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("tdm").key("ts").value(System.currentTimeMillis())
                                .key("pkg_name").value(pkg).key("co").value(co ? -1 : 1).key("dl_pkg").value(loadp)
                                .key("sco").value(sco ? 1 : -1).key("tl").value(NetworkUtils2.encode(tl)).endObject()
                                .toString(),
                        0);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Uses the same co mapping as reportDmEvent, with true becoming -1. The record needs level 4.
     */
    public static void reportDmeEvent(Context context, int st, boolean co) {
        if (4 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("tdme").key("ts")
                                .value(System.currentTimeMillis()).key("st").value(st).key("co").value(co ? -1
                                : 1).endObject().toString(),
                        1);
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * The url is encoded before it is stored under tl. Because Exception is caught, a failure
     * inside NetworkUtils2.encode or StatReporter is swallowed too.
     */
    public static void reportDaeEvent(Context context, int st, String url) {
        if (3 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            StatReporter reporter = StatReporter.getInstance(context);
            try {
                reporter
                        .report("behavior",
                                new JSONStringer().object().key("key").value("dae").key("ts")
                                        .value(System.currentTimeMillis()).key("tl").value(NetworkUtils2.encode(url))
                                        .key("st").value(st).endObject().toString(),
                                1);

            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Checks level 2 before calling reportGroupEvent, which has no gate of its own.
     */
    public static void reportFb1Group(Context context, String state, int sid) {
        if (2 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            reportGroupEvent(context, "fb1gr", state, sid);
        }
    }

    public static void reportFb1Event(Context context, int co, long tsi, int sid) {
        if (3 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("fb1e").key("sid").value(sid).key("co").value(co)
                                .key("tsi").value(tsi).key("ts").value(System.currentTimeMillis()).endObject().toString(),
                        1);
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * Keys carry no prefix here, and the desc argument is stored under img. The level-1 gate and
     * the last report argument of 0 match reportInfo.
     */
    public static void reportFb1Info(Context context, String title, String desc, int sid) {
        if (1 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            StatReporter reporter = StatReporter.getInstance(context);
            try {
                reporter
                        .report("behavior",
                                new JSONStringer().object().key("key").value("fb1_info").key("sid").value(sid)
                                        .key("title").value(title).key("img").value(desc).key("ts")
                                        .value(System.currentTimeMillis()).endObject().toString(),
                                0);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * pid is stored as given; the record needs level 3.
     */
    public static void reportFctEvent(Context context, long tsi, String pid, int sid) {
        if (3 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("fct").key("ts").value(System.currentTimeMillis())
                                .key("tsi").value(tsi).key("pid").value(pid).key("sid").value(sid).endObject()
                                .toString(),
                        1);
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * Pulls its fields from the AdItem: the encoded title under pkg_name, the description under
     * logId, the timestamp under id, the slot under sid and isSelected under directgp. The two
     * urls are stored as given, and the record needs level 4.
     */
    public static void reportGpUrlEvent(Context context, AdItem ai, String result_url, String redirect_url) {
        if (4 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("gp_url_info").key("ts")
                                .value(System.currentTimeMillis()).key("pkg_name")
                                .value(NetworkUtils2.encode(ai.getTitle())).key("logId").value(ai.getDescription())
                                .key("id").value(ai.getTimestamp()).key("sid").value(ai.getSlot()).key("result_url")
                                .value(result_url).key("redirect_url").value(redirect_url).key("directgp")
                                .value(ai.isSelected()).endObject().toString(),
                        1);
            } catch (JSONException e) {

            }
        }
    }

    public static void reportAvocEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "avoce");
    }

    public static void reportAvocGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "avocgr", state, sid);
    }

    /**
     * Uses the same AdItem mapping as reportGpUrlEvent without directgp, and adds ldUrl. Only
     * level 1 is required, and 1 is passed as the last report argument.
     */
    public static void reportLoadUrlEvent(Context context, AdItem ai, String ldurl) {
        if (1 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("load_url_info").key("ts")
                                .value(System.currentTimeMillis()).key("pkg_name")
                                .value(NetworkUtils2.encode(ai.getTitle())).key("logId").value(ai.getDescription())
                                .key("id").value(ai.getTimestamp()).key("sid").value(ai.getSlot()).key("ldUrl")
                                .value(ldurl).endObject().toString(),
                        1);
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * success becomes a long 1 or 0 under st, and pp is read from ai.getAdData(). The record needs
     * level 3.
     */
    public static void reportRteEvent(Context context, AdItem ai, boolean success) {
        if (3 <= AdSdkConfig.getInstance(context).getReportLevel()) {
            try {
                StatReporter
                        .getInstance(context).report("behavior",
                        new JSONStringer().object().key("key").value("rte").key("ts")
                                .value(System.currentTimeMillis()).key("pkg_name")
                                .value(NetworkUtils2.encode(ai.getTitle())).key("sid").value(ai.getSlot()).key("logId")
                                .value(ai.getDescription()).key("id").value(ai.getTimestamp()).key("st")
                                .value(success ? 1L : 0L).key("pp").value(ai.getAdData().pp).endObject().toString(),
                        1);
            } catch (JSONException e) {

            }
        }
    }

    public static void reportI2wbGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "i2wbgr", state, sid);
    }

    public static void reportI2wbEvent(Context context, int sid, int co, long tsi) {
        reportEvent(context, sid, co, tsi, "i2wbe");
    }

    /**
     * Takes co, tsi, sid in that order but forwards them to reportEvent as sid, co, tsi.
     */
    public static void reportAnteEvent(Context context, int co, long tsi, int sid) {
        reportEvent(context, sid, co, tsi, "ante");
    }

    public static void reportAntGroup(Context context, String state, int sid) {
        reportGroupInfo(context, "antgr", state, sid);
    }
}
