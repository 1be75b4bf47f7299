package lornevia.theme;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 대본으로 구성된 광고네트워크를 관리하는 클라스
public class ScriptAdProvider implements ScriptProvider {
    /**
     * Stored script state, saved under "script_map" and restored when the engine is created.
     */
    JSONObject scriptMap;
    public Provider config;
    public List<ProviderUnit> units;
    public AdRepository host;          // 상위 AdRepository 개체
    public ScriptEngine engine;     // 스크립트 엔진
    // 요청에 전송되는 파라메터 보조자료들
    public JSONObject app;
    public JSONArray segments;
    public boolean unitsSent;

    HashMap<String, CacheEntry2> cache;
    int cacheSeq = 1;
    /**
     * Counts callScript runs still waiting for a result. While it is above zero, stop leaves
     * engine and host in place, and release finishes the teardown.
     */
    int pendingCalls = 0;           // 비동시호출 개수

    // 현재 진행/종지 상태
    public boolean started;         // 현재 광고네트워크가 시작되였는지?
    // 현재 설정/해제 상태
    public boolean closed;          // 해제되였는지?
    // 준비/미준비 상태
    public boolean ready;           // 광고출력준비가 완료되였는지?
    public String scriptPath;       // 대본파일이 보관된 경로
    private Map<String, Integer> functionIds;

    public ScriptAdProvider(AdRepository host, JSONObject app, JSONArray segments, Provider config, List<ProviderUnit> units) {
        this.host = host;
        this.app = app;
        this.segments = segments;
        this.config = config;
        this.units = units;

        scriptPath = this.host.getStorage().networkKey(this.config.providerId, ".script");

        engine = null;
        cache = new HashMap<String, CacheEntry2>();

        // 광고네트워크별로 폴더를 만든다.
        File f = new File(this.host.getStorage().networkKey(this.config.providerId, ""));
        if (!f.exists())
            f.mkdirs();

        started = false;
        closed = false;
        ready = false;
        // 스크립트에서 호출할수 있는 함수들
        functionIds = new HashMap<String, Integer>();
        functionIds.put("emit", 0);
        functionIds.put("getAppProperty", 1);
        functionIds.put("getSDKProperty", 2);
        functionIds.put("getProviderProperty", 3);
        functionIds.put("getValue", 4);
        functionIds.put("setValue", 5);
        functionIds.put("md5", 6);
        functionIds.put("getCampaignStatus", 7);
        functionIds.put("random", 8);
        functionIds.put("getSDKConfig", 9);
        functionIds.put("isAdBlocked", 10);
        functionIds.put("log", 11);
        functionIds.put("invoke", 12);
    }

    /**
     * Runs at most once and never after close; the real work in begin happens on the repository
     * thread.
     */
    public synchronized void start() {
        if (started || closed)
            return;

        started = true;
        host.runOnRepositoryThread(new Runnable() {
            @Override
            public void run() {
                begin();
            }
        });
    }

    /**
     * closed is set on the repository thread, so tasks already queued there run first. If script
     * calls are pending, engine and host are kept until release brings the count to zero.
     */
    public synchronized void stop() {
        if (closed)
            return;

        host.runOnRepositoryThread(new Runnable() {
            @Override
            public void run() {
                if (closed)
                    return;

                closed = true;

                if (pendingCalls <= 0) {
                    engine = null;
                    host = null;
                    for (String key: cache.keySet()) {
                        cache.get(key).dispose();
                    }
                    cache.clear();
                }
            }
        });
    }

    final void begin() {
        if (closed)
            return;

        // A stored script older than config.updatedTime is downloaded again before loading.
        if (!isOutdated())
            loadScript();
        else
            upgrade(0);
    }

    final void loadScript() {
        if (closed)
            return;

        // With no script file the engine stays null, and requestAdData then returns without
        // calling the script.
        try {
            if (host.getStorage().existsRaw(scriptPath)) {
                loadScriptMap();
            }

            requestAdData();

            // Queued on the repository thread, so the map is saved after the current task
            // finishes.
            host.runOnRepositoryThread(new Runnable() {
                @Override
                public void run() {
                    // script_map을 보관한다.
                    storeValue("script_map", scriptMap.toString());
                }
            });
        } catch (Throwable ex) {
            reportError(host, ex);
        }
    }

    private void acquire() {
        ++pendingCalls;
    }

    final void release() {
        --pendingCalls;
        if (pendingCalls == 0 && closed) {
            // 스크립트엔진을 해제한다.
            engine = null;
            host = null;
        }
    }

    private void reportError(AdRepository host, Throwable ex) {
        if (host != null && host.eventSink != null)
            ErrorReporter.report(host.eventSink, ex);
    }

    /**
     * acquire happens before posting, so each path in the task must call release exactly once: on
     * engine failure, on any other failure, or in onResult.
     */
    private void callScript(String func, JSONObject a) {
        if (host == null || closed)
            return;

        acquire();

        host.runOnRepositoryThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppSettings.debugMode)
                        Logger4.debug("Provider [%d] invoke function \"%s\"", config.providerId, func);

                    JSONObject o;
                    try {
                        o = engine.call(func, a);
                    } catch (Throwable ex) {
                        release();
                        reportError(host, ex);
                        return;
                    }
                    if (AppSettings.debugMode)
                        Logger4.debug("Provider [%d] invoke function \"%s\" result : \n%s", config.providerId, func, o.toString(2));

                    // Action을 생성하고 실행한다.
                    ActionFactory factory = new ActionFactory(host.getContext(), host.requestListener, config.providerId, o, new ActionResultCallback() {
                        @Override
                        public void onResult(String func, JSONObject result, CacheEntry2 entry) {
                            if (entry != null) {
                                // 캐쉬엔트리를 추가한다.
                                try {
                                    // The key joins the sequence number and the current time in
                                    // milliseconds, for example "3-1234567890123", so repeated
                                    // entries never share a key.
                                    String cacheKey = cacheSeq + "-" + System.currentTimeMillis();
                                    result.put("cache_key", cacheKey);
                                    cache.put(cacheKey, entry);
                                    // An unclaimed entry is disposed and removed after 60 s. Once
                                    // closed, the timeout leaves it alone.
                                    host.runDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (closed)
                                                return;
                                            if (cache.containsKey(cacheKey)) {
                                                cache.get(cacheKey).dispose();
                                                cache.remove(cacheKey);
                                                if (AppSettings.debugMode)
                                                    Logger4.debug("cache timeout remove [" + cacheKey + "]");
                                            }
                                        }
                                    }, 60000);
                                    if (AppSettings.debugMode)
                                        Logger4.debug("cache add [" + cacheKey + "]");
                                } catch (Exception e) {
                                    Logger4.error(e);
                                }
                                ++cacheSeq;
                            }
                            // A returned function name chains another script call. That call
                            // acquires before this one releases, so pendingCalls stays above zero
                            // across the chain.
                            if (func != null)
                                callScript(func, result);
                            release();
                        }
                    }, host.eventSink);

                    factory.execute();
                } catch (Throwable ex) {
                    release();
                    reportError(host, ex);
                }
            }
        });
    }

    /**
     * Needs a loaded engine. For an ad network, the unit list goes to the script only once per
     * instance.
     */
    public synchronized void requestAdData() {
        if (closed || engine == null)
            return;

        // 광고단위목록을 이미 보냈으면 다시 보내지 않는다.
        if (config.isAdNetwork() && unitsSent)
            return;

        // 20s안에 준비되지 않으면 readyTask로 준비상태를 알린다.
        ready = false;
        // If the script has not emitted READY within 20 s, readyTask emits it. An earlier READY
        // from the script cancels this task.
        host.scheduleRunnable(readyTask, 20000);

        if (config.type.equals("ADLIST")) {
            try {
                JSONObject a = new JSONObject();

                JSONObject adList = host.readAdListJson(config.providerId);
                if (adList != null)
                    a.put("adlist", adList);
                // 스크립트함수 호출
                callScript("getAdListTag", a);
            } catch (Throwable ex) {
                reportError(host, ex);
            }
        } else if (config.isAdNetwork() && !unitsSent) {
            try {
                // 요청파람을 끌어온다.
                JSONObject p = new JSONObject();
                p.put("app", app);
                p.put("segments", segments);
                p.put("provider", config.props);
                JSONObject o;
                o = new JSONObject();
                // The plain segments array put above is replaced here by {"items": segments}.
                o.put("items", segments);
                p.put("segments", o);
                JSONArray a = new JSONArray();
                for (ProviderUnit unit : units)
                    a.put(unit.rawJson);
                o = new JSONObject();
                o.put("items", a);
                p.put("units", o);
                PlacementGroupSet groupSet = host.getRequestSettings();
                JSONObject groups = new JSONObject();
                for (PlacementGroup g : groupSet.getGroups()) {
                    // Each group value is sent as a string, keyed by group name.
                    groups.put(g.getName(), g.getGroupType().toString());
                }

                p.put("placement_groups", groups);

                // 스크립트함수 호출
                callScript("getAdUnits", p);

                // callScript only posts the call, so this flag is set even if the script call
                // later fails.
                unitsSent = true;
            } catch (Throwable ex) {
                reportError(host, ex);
            }
        }
    }

    /**
     * Ignored until start has run. The caller's object o is changed: it receives "unit" and is
     * nested under "ext".
     */
    public synchronized void resolveUnit(PlacementSettings ps, JSONObject o) {
        if (closed || !started)
            return;

        try {
            JSONObject u = new JSONObject();
            u.put("unit_id", ps.getWidth());
            u.put("provider_id", ps.getHeight());
            u.put("weight", ps.getScale());
            u.put("pkey", ps.getTitle());
            u.put("props", ps.getExtras());
            JSONArray ga = new JSONArray();
            for (String tag : ps.getTags())
                ga.put(tag);
            u.put("placement_groups", ga);
            JSONObject p = new JSONObject();
            p.put("unit", u);
            if (o.has("placement_group"))
                p.put("placement_group", o.get("placement_group"));
            if (o.has("placement"))
                p.put("placement", o.get("placement"));
            o.put("unit", u);
            p.put("ext", o);
            callScript("resolveUnit", p);
        } catch (Throwable ex) {
            reportError(host, ex);
        }
    }

    /**
     * Attempts 0 to 3 try the download, so there are up to four tries. After failures the waits
     * are 5 s, 10 s, 15 s and 20 s. Past attempt 3 only READY is emitted, with no script loaded.
     */
    private void upgrade(final int attempt) {
        if (closed)
            return;

        if (attempt > 3) {
            if (AppSettings.debugMode)
                Logger4.debug("Disable ad network [%d] for this session : too many retries, skip download and emit ready", config.providerId);

            host.runOnRepositoryThread(readyTask);
        } else {
            if (AppSettings.debugMode)
                Logger4.debug("Start upgrading ad network [%d] ...", config.providerId);

            host.requestListener.getJson(config.url, "", new JsonCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (closed)
                            return;

                        if (AppSettings.debugMode)
                            Logger4.debug("End upgrading ad network [%d] : Success", config.providerId);
                        // 대본을 파일로 보관한다.
                        host.getStorage().validateEntry(scriptPath, result.toString());
                        // 대본갱신시간을 보관한다.
                        storeValue("updated_time", String.valueOf(config.updatedTime));
                        // updated_time makes isOutdated false on the next start. The map is reset
                        // so the new script starts with an empty one.
                        storeValue("script_map", "{}");
                        loadScript();
                    } catch (Throwable ex) {
                        reportError(host, ex);
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    if (closed)
                        return;

                    if (AppSettings.debugMode)
                        Logger4.debug("End upgrading ad network [%d] : error(%d)", config.providerId, statusCode);
                    // (시도회수+1)*5초후에 다시 수행한다.
                    host.runDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    upgrade(attempt + 1);
                                }
                            },
                            (attempt + 1) * 5000);
                }
            });
        }
    }

    /**
     * On an error the error is reported and the entries built so far are returned.
     */
    private JSONArray buildAdList() {
        JSONArray array = new JSONArray();

        try {
            for (SlotInfo slot: host.getAdSummaries(config.providerId)) {
                JSONObject o = new JSONObject();
                o.put("ad_id", slot.name);
                o.put("creative_id", slot.label);
                o.put("status", slot.height);
                array.put(o);
            }
        } catch (Throwable ex) {
            reportError(host, ex);
        }

        return array;
    }

    public void fireEvent() {
        if (engine != null)
            engine.fireEvent();
    }

    /**
     * Emits READY at most once. It shares the ready flag with READY events from the script.
     */
    private Runnable readyTask = new Runnable() {
        @Override
        public void run() {
            JSONObject o = new JSONObject();
            try {
                o.put("type", "READY");
            } catch (JSONException e) {
                Logger4.error(e);
            }
            if (!ready && host != null) {
                ready = true;
                host.handleServerEvent(config.providerId, o, cache);
            }
        }
    };

    @Override
    public JSONObject dispatchFunction(String func, JSONObject a) {
        JSONObject o = new JSONObject();

        try {
            if (!functionIds.containsKey(func)) {
                if (AppSettings.debugMode)
                    Logger4.debug("Unknown function invokation [%s]", func);
            } else {
                switch (functionIds.get(func)) {
                    case 0: {
                        // 스크립트가 보낸 이벤트를 전파한다.
                        boolean emit = true;
                        // The first READY from either source wins; later ones are dropped. A
                        // missing "type" throws and nothing is emitted.
                        if (a.getString("type").equals("READY")) {
                            if (ready) {
                                // Already ready. ignore further READY events.
                                emit = false;
                            } else {
                                // 준비상태로 설정한다.
                                ready = true;
                                host.cancelRunnable(readyTask);
                            }
                        }
                        if (emit) {
                            host.handleServerEvent(config.providerId, a, cache);
                        }
                        break;
                    }
                    case 1: {
                        // 애플리케이션 속성을 얻는다.
                        String key = a.optString("key");
                        String value = null;
                        if (key != null) {
                            // A key of the form "name:n" reads the n-th element, counting from 1,
                            // of the app array "name". For example, "segments:2" reads index 1.
                            // Past the end it gives "", and a non-numeric n throws.
                            if (key.contains(":")) {
                                String[] parts = key.split(":");
                                int index = Integer.parseInt(parts[1]) - 1;
                                JSONArray appSegments = app.optJSONArray(parts[0]);
                                if (appSegments != null && appSegments.length() > index)
                                    value = appSegments.optString(index, "");
                            } else {
                                value = app.optString(a.optString("key", ""), "");
                            }
                        }
                        o.put("value", value == null ? "" : value);
                        break;
                    }
                    case 2: {
                        // sdk속성을 얻는다.
                        String propValue = host.getSettings().getValue(a.optString("key", ""));
                        o.put("value", propValue);
                        break;
                    }
                    case 3: {
                        // 광고네트워크 속성을 얻는다.
                        String propValue = config.props.optString(a.optString("key", ""), "");
                        o.put("value", propValue);
                        break;
                    }
                    case 4: {
                        // 보관된 값을 얻는다.
                        String key = a.optString("key", "");
                        String value = getStoredValue(key, "");
                        o.put("value", value);
                        break;
                    }
                    case 5: {
                        // 값을 보관한다.
                        if (a.has("key") && a.has("value"))
                            storeValue(a.getString("key"), a.getString("value"));
                        break;
                    }
                    case 6: {
                        if (a.has("key"))
                            o.put("value", StringUtils2.md5(a.getString("key")));
                        break;
                    }
                    case 7: {
                        // statuses
                        JSONArray adListArray = buildAdList();
                        o.put("value", adListArray);
                        break;
                    }
                    case 8: {
                        double value = Math.random();
                        o.put("value", value);
                        break;
                    }
                    case 9: {
                        // sdk설정을 얻는다.
                        String config = host.getSdkSettings().getConfig();
                        o.put("value", config);
                        break;
                    }
                    case 10: {
                        // ad blocked
                        String url = a.getString("key");
                        boolean blocked = host.isBlocked2(url);
                        // Sent to the script as the strings "Y" or "N", not as a boolean.
                        o.put("value", blocked? "Y": "N");
                        break;
                    }
                    case 11: {
                        // debug log
                        if (AppSettings.debugMode)
                            Logger4.debug("provider[" + config.providerId + "]" + a.getString("key"));
                        break;
                    }
                    case 12: {
                        // invokation
                        Object result = invokeCommand(a);
                        o.put("value", result);
                        break;

                    }
                    default:
                }
            }
        } catch (Throwable ex) {
            reportError(host, ex);
        }

        return o;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * A missing or unreadable stored map becomes an empty one. If engine creation fails, engine
     * stays null.
     */
    private void loadScriptMap() {
        try {
            scriptMap = new JSONObject(getStoredValue("script_map", "{}"));
        } catch (Throwable ex) {
            scriptMap = new JSONObject();
        }

        try {
            engine = new ScriptEngine(scriptPath, scriptMap);
            engine.setProvider(this);
        } catch (Throwable ex) {
            reportError(host, ex);
        }
    }

    /**
     * After teardown host is null, so reads fall back to the default.
     */
    private String getStoredValue(String key, String defaultValue) {
        String value = defaultValue;
        if (host != null) {
            value = host.adListStorage.get(config.providerId, key, defaultValue);
        }
        return value;
    }

    /**
     * Gives "" when host is gone or the query throws.
     */
    private Object invokeCommand(final JSONObject a) {

        try {
            if (host == null) {
                return "";
            }

            String command = a.optString("command");
            Object result = host.queryValue(command, a.optJSONObject("param"));

            return result;
        } catch (Exception e) {
            Logger4.error(e);
        }

        return "";
    }

    private void storeValue(String key, String value) {
        if (host != null) {
            host.adListStorage.put(config.providerId, key, value);
        }
    }

    // 광고네트워크의 대본이 갱신되였는가를 돌려준다.
    private boolean isOutdated() {
        // A missing or unparsable value counts as -1. For example, stored 100 and config 120 means
        // outdated.
        long updatedTime = -1;
        try {
            updatedTime = Long.parseLong(getStoredValue("updated_time", "-1"));
        } catch (Throwable ex) {
            Logger4.error(ex);
        }

        return updatedTime < config.updatedTime;
    }
}
