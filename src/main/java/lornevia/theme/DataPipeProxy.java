/*
 * Holds the application context and the listeners for named data pipes, and turns raw pipe JSON
 * into the part chosen by the current strategy. getData and each registered wrapper read text and
 * run it through parseData. parseData depends on pickStrategy, which asks StrategyManager for the
 * strategy name. init must run before anything uses getAppContext, because StrategyPrefs builds
 * its preferences from it.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPipeProxy {
    private static Context appContext;
    /**
     * LinkedHashMap keeps registration order, so dispatch notifies in that order. Registering a
     * name a second time replaces its wrapper but keeps its first position.
     */
    private static Map<String, ConfigCallback> listeners = new LinkedHashMap();
    private static DataPipeCallback listener;

    public static void init(Context context) {
        init(context, null);
    }

    /**
     * Stores the application context instead of the one passed in, so the static field holds the
     * process-wide context rather than a short-lived one. It then asks StrategyManager to refresh.
     */
    public static void init(Context context, DataPipeCallback pipeListener) {
        appContext = context.getApplicationContext();
        listener = pipeListener;
        StrategyManager.refresh();
    }

    static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns null when the pipe has no data or its text is not valid JSON.
     */
    public static String getData(String pipeName) {
        JSONObject strategyData = parseData(DataPipeUtils.getRawData(pipeName));
        String data = strategyData == null ? null : strategyData.toString();
        if (DistributeStrategyConfig.debug) {
            DistributeLog.logInfo("Obtain data by 'getDataPipeData' category:" + pipeName + ", data:" + data);
        }
        return data;
    }

    /**
     * The wrapper runs each incoming string through parseData before forwarding it. dataListener
     * therefore sees the strategy's part of the data, or null when the data is empty or invalid.
     */
    public static boolean registerListener(String pipeName, ConfigCallback dataListener) {
        ConfigCallback callback = new ConfigCallback() {
            @Override // lornevia.theme.ConfigCallback
            public void onDataArrive(String category, String data) {
                JSONObject strategyData = DataPipeProxy.parseData(data);
                String result = strategyData == null ? null : strategyData.toString();
                if (DistributeStrategyConfig.debug) {
                    DistributeLog.logInfo("Obtain data by 'onDataArrive' category:" + category + ", data:" + result);
                }
                dataListener.onDataArrive(category, result);
            }
        };
        listeners.put(pipeName, callback);
        return DataPipeRegistry.register(pipeName, callback);
    }

    /**
     * With no strategy_list, or no entry for the current strategy, source comes back unchanged.
     * For a default-like strategy, source itself loses its strategy_list key and is returned.
     */
    public static JSONObject resolveStrategy(JSONObject source) {
        JSONObject data = source == null ? null : pickStrategy(source);
        return data != null ? data : source;
    }

    /**
     * Example with strategy "B": {"a":1,"strategy_list":{"B":{"x":2}}} gives {"x":2}. With
     * "default" it gives {"a":1}. With "C" it gives the whole object, strategy_list included.
     */
    static JSONObject parseData(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject data = pickStrategy(new JSONObject(jsonString));
            return data == null ? new JSONObject(jsonString) : data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject pickStrategy(JSONObject jsonData) {
        JSONObject strategyData = null;
        JSONObject dataList = jsonData.optJSONObject("strategy_list");
        if (dataList != null) {
            String strategy = StrategyManager.getStrategy();
            if (DistributeStrategyConfig.debug) {
                DistributeLog.logInfo("pickNewData strategy:" + strategy);
            }
            // For these three values the result is the top-level object, with strategy_list
            // removed in place.
            if ("default".equals(strategy) || "unknown".equals(strategy) || "not_sync".equals(strategy)) {
                jsonData.remove("strategy_list");
                strategyData = jsonData;
            } else {
                // Null when the entry is missing or is not a JSON object, so parseData falls back
                // to the whole document.
                strategyData = dataList.optJSONObject(strategy);
            }
        }
        return strategyData;
    }

    /**
     * The global listener gets the pipe name and the unparsed jsonString first. Each registered
     * category then re-reads its own raw data rather than using jsonString, and is skipped when
     * that parses to null.
     */
    static void dispatch(String pipeName, String jsonString) {
        Set<Map.Entry<String, ConfigCallback>> entrySet = listeners.entrySet();
        if (DistributeStrategyConfig.debug) {
            DistributeLog.logInfo("Notify date pipe below:");
        }
        if (listener != null) {
            listener.onDataChanged(pipeName, jsonString);
        }
        for (Map.Entry<String, ConfigCallback> entry : entrySet) {
            ConfigCallback callback = entry.getValue();
            String category = entry.getKey();
            JSONObject data = parseData(DataPipeUtils.getRawData(category));
            if (data != null) {
                // callback is the wrapper built in registerListener, so this string is parsed
                // again before it reaches the caller's listener.
                callback.onDataArrive(category, data.toString());
                if (DistributeStrategyConfig.debug) {
                    DistributeLog.logInfo("Notify date pipe " + category);
                }
            }
        }
    }
}
