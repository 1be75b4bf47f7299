/*
 * Rewrites a URL's query parameters according to rules held in a JSON array of strings, each of
 * the form pattern@key=value@key=value. resolveUrl takes the rules from its params argument, or
 * from AdSdkConfig when that is empty. decodeUrl then tries the rules in order through applyParams
 * and keeps the first whose pattern matches the whole URL. Placeholders such as {gaid} or {aid}
 * become the advertising ID or NetworkUtils2.getAnid values, and {null} removes the key. Per-URL
 * state lives in a UrlMatchResult cached under the URL and looked up through currentUrl, so the
 * helpers depend on resolveUrl having set it first.
 */
package lornevia.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class ExgUrlResolver {
 
    private static final String TAG = ExgUrlResolver.class.getSimpleName();
    Context context;
    /**
     * Maps a URL to its UrlMatchResult in insertion order. Entries stay until clearCache runs.
     */
    private LinkedHashMap<String, UrlMatchResult> cache = new LinkedHashMap<>();
    private static volatile ExgUrlResolver instance;
    private String currentUrl;

    ExgUrlResolver(Context context) {
        this.context = context;
        loadGaid();
    }

    /**
     * Uses double-checked locking: the volatile field lets later calls skip the lock, and the
     * second check inside the lock stops two threads from each building an instance. Only the
     * first caller's context is kept.
     */
    public static ExgUrlResolver getInstance(Context context) {
        if (instance == null) {
            synchronized (ExgUrlResolver.class) {
                if (instance == null) {
                    instance = new ExgUrlResolver(context);
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the first result stored under a key. When resolveUrl runs again on the same URL, it
     * reuses the earlier result and its flags instead of the fresh one it just built.
     */
    public synchronized void put(String key, UrlMatchResult value) {
        //如果已经含有该key,则不再进行创建
        if (!cache.containsKey(key)) {
            cache.put(value.url, value);
        }
    }

    public synchronized UrlMatchResult get(String key) {
        return cache != null && cache.containsKey(key) ? cache.get(key) : null;
    }

    /**
     * Synchronized on the instance, so only one resolution at a time sets currentUrl. Any
     * exception is logged, and the URL is returned unchanged.
     */
    public synchronized String resolveUrl(String url, String params) {
        try {
            if (TextUtils.isEmpty(url)) {
                return url;
            }
            // put, get and the helper methods find this call's result through currentUrl, so it
            // must be set before any of them run.
            currentUrl = url;
            ArrayList<String> keyList = new ArrayList<>();
            UrlMatchResult exgUrlResult =
                    new UrlMatchResult(false, false, "", "", "", keyList, url);
            put(url, exgUrlResult);
            String decodeStr;
            // An explicit params string takes precedence over the stored config. If neither is
            // available, the URL is returned as it is.
            if (TextUtils.isEmpty(params)) {
                String cacheStr = AdSdkConfig.getInstance(context).getConfigValue();
                if (TextUtils.isEmpty(cacheStr)) {
                   return url;
                }
                decodeStr = NetworkUtils2.decodeValue(cacheStr);
            } else {
                decodeStr = NetworkUtils2.normalizeValue(params);
            }
            if (!TextUtils.isEmpty(decodeStr)) {
                url = decodeUrl(url, decodeStr);
            }
        } catch (Exception e) {
            DxLogger.logDebug(TAG , "getExgUrl exception:" + e.getMessage());
        }
        return url;
    }

    /**
     * The loop ends at the first rule whose pattern matches, even if that rule changed nothing. A
     * rule that does not match leaves url untouched, so each rule sees the original URL. An array
     * element that is not a string throws, and the URL is returned unchanged.
     */
    public String decodeUrl(String url, String string) {
        try {
            DxLogger.logDebug(TAG , "decode:" + string);
            JSONArray jsonArray = new JSONArray(string);
            DxLogger.logDebug(TAG , jsonArray.length() + "长度");
            for (int i = 0; i < jsonArray.length(); i++) {
                DxLogger.logDebug(TAG , "jsonArray.length():" + jsonArray.length()+",i:"+i);
                String jsonArrayUrl = applyParams(url, (String) jsonArray.get(i));
                UrlMatchResult exgUrlResult = get(currentUrl);
                if (exgUrlResult.matched) {
                    DxLogger.logDebug(TAG , "jsonArray_url:" + jsonArrayUrl);
                    url = jsonArrayUrl;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DxLogger.logError(TAG , "解析失败:" + e.getMessage());
        }
        return url;
    }

    @TargetApi(11)
    public String applyParams(String url, String values) {
        try {
            if (TextUtils.isEmpty(values) || !values.contains("@")) {
                return url;
            }
            String[] split = values.split("@");
            if (split == null || split.length <= 0) {
                return url;
            }

            String exg_hostname = split[0];
            UrlMatchResult exgUrlResult = get(currentUrl);
            if (exgUrlResult == null) {
                return url;
            }
            boolean isMatchUrl = matchesPattern(exg_hostname, url);
            exgUrlResult.matched = isMatchUrl;
            DxLogger.logDebug(TAG , "isMatchUrl:" + exgUrlResult.matched);
            if (!isMatchUrl) {
                return url;
            }
            UrlMatchResult urlMatchResult = cache.get(url);
            boolean isUrlModify = false;
            // keys is refilled from the current URL's query names for each pair, so a parameter
            // appended by an earlier pair is seen by later ones.
            if (urlMatchResult.keys != null && urlMatchResult.keys.size() > 0) {
                urlMatchResult.keys.clear();
            }

            urlMatchResult.hostname = exg_hostname;
            DxLogger.logDebug(TAG , "exg_hostname:" + urlMatchResult.hostname);
            DxLogger.logDebug(TAG , "split[0]:" + split[0]);
            DxLogger.logDebug(TAG , "split[1]:" + split[1]);
            final String originalUrl = url;
            for (int i = 1; i < split.length; i++) {
                String str = split[i];
                DxLogger.logDebug(TAG , "str:" + str+",i:"+i+",split.length:"+split.length);
                if (str.contains("=")) {
                    // The key is the text before the first =, and the value is the text up to the
                    // next =. A pair with nothing after = gets an empty value, which
                    // resolveParamValue turns into an empty string.
                    String[] strings = str.split("=");
                    String key = strings[0];
                    String value = strings.length > 1 ? strings[1] : "";
                    Uri uri = Uri.parse(url);
                    String oldKeyValue = uri.getQueryParameter(key);
                    Set<String> queryNames = uri.getQueryParameterNames();
                    for (String queryName : queryNames) {
                        urlMatchResult.keys.add(queryName);
                    }
                    DxLogger.logDebug(TAG , "oldKeyValue:" + oldKeyValue);
                    value = resolveParamValue(key, value);
                    DxLogger.logDebug(TAG , "isHasKey:" + containsKey(key, urlMatchResult.keys));
                    // A key missing from the query is appended. A key that is present, even with
                    // an empty value, is replaced in place.
                    if (TextUtils.isEmpty(oldKeyValue) && !containsKey(key, urlMatchResult.keys)) {
                        url = appendParam(url, key, value);
                    } else {
                        url = replaceParam(url, key, value);
                    }
                    // A "delete" value, produced by {null}, strips the "key=delete" pair just
                    // written.
                    url = removeDeleteParam(url, key, value);
                    // modified is recomputed after each pair by comparing with the URL on entry,
                    // so it ends up true only if the final URL differs from it.
                    isUrlModify = !originalUrl.equals(url);
                    urlMatchResult.modified = isUrlModify;
                    DxLogger.logDebug(TAG , "isUrlModify:" + isUrlModify);
                }
            }
            return url;
        } catch (Exception e) {
            DxLogger.logDebug(TAG , "getGaidUrl exception:" + e.getMessage());
        }
        return url;
    }

    /**
     * Returns false for an empty key or an empty list. Otherwise it needs an exact, case-sensitive
     * match.
     */
    public static boolean containsKey(String key, List<String> keys) {
        if (!TextUtils.isEmpty(key) && keys.size() > 0) {
            for (String dataKey : keys) {
                if (key.equals(dataKey)) {
                    DxLogger.logDebug(TAG , "key:" + key + ",dataKey:" + dataKey);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Always joins with &. For example, p?a=1 with b and 2 gives p?a=1&b=2.
     */
    public String appendParam(String url, String key, String value) {
        String appendStr =  new StringBuilder(url)
                .append("&").append(key)
                .append("=").append(value)
                .toString();
       
        UrlMatchResult exgUrlResult = get(currentUrl);
        if (exgUrlResult != null) {
            exgUrlResult.modified = true;
            DxLogger.logDebug(TAG , "appendNewUrl:" + appendStr);
        }
        return appendStr;
    }

    /**
     * Acts only when the value is "delete". For example, p?k=delete&a=1 becomes p?a=1, and
     * p?a=1&k=delete becomes p?a=1. The leading form is replaced with ? first so that the query
     * keeps its separator.
     */
    public String removeDeleteParam(String url, String key, String value) {
        if (!TextUtils.isEmpty(value) && "delete".equals(value)) {
            String deleteKey = "&" + key + "=" + "delete";
            String firstKey = "?" + key + "=" + "delete";
            if (url.contains(deleteKey) || url.contains(firstKey)) {
                url = url.replace(firstKey + "&", "?").replace(firstKey, "").replace(deleteKey, "");
                UrlMatchResult exgUrlResult = get(currentUrl);
                if (exgUrlResult != null) {
                    exgUrlResult.modified = true;
                    DxLogger.logDebug(TAG , "@null:" + url);
                }
            }
        }
        return url;
    }

    /**
     * Returns an empty string for an empty key or value, or when no result is stored for
     * currentUrl. The gaid placeholders always overwrite paramKey and idType, while the aid ones
     * set them only if paramKey is still empty. So within one URL a gaid rule prevails over an aid
     * rule, whatever their order.
     */
    public String resolveParamValue(String key, String value) {
        String myValue = "";
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return myValue;
        }
        UrlMatchResult exgUrlResult = get(currentUrl);
        if (exgUrlResult != null) {
            // Values that are no placeholder are kept as they are
            myValue = value;
            if (value.equals("{gaid}")) {
                // gaid stays null until the background lookup started by loadGaid finishes, so an
                // early call substitutes an empty string.
                myValue = gaid != null ? gaid : "";
                exgUrlResult.paramKey = key;
                exgUrlResult.idType = "gaid";
            } else if (value.equals("{aid}")) {
                String id = NetworkUtils2.getAnid(context);
                myValue = id;
                if (TextUtils.isEmpty(exgUrlResult.paramKey)) {
                    exgUrlResult.paramKey = key;
                    exgUrlResult.idType = "anid";
                }
            } else if (value.equals("{gaid_md5}")) {
                myValue = NetworkUtils2.md5(gaid);
                exgUrlResult.paramKey = key + "_md5";
                exgUrlResult.idType = "gaid";
            } else if (value.equals("{gaid_sha1}")) {
                myValue = NetworkUtils2.sha1(gaid);
                exgUrlResult.idType = "gaid";
                exgUrlResult.paramKey = key + "_sha1";
            } else if (value.equals("{aid_md5}")) {
                String androidId = NetworkUtils2.getAnid(context);
                myValue = NetworkUtils2.md5(androidId);
                if (TextUtils.isEmpty(exgUrlResult.paramKey)) {
                    exgUrlResult.paramKey = key + "_md5";
                    exgUrlResult.idType = "anid";
                }
            } else if (value.equals("{aid_sha1}")) {
                String androidId = NetworkUtils2.getAnid(context);
                myValue = NetworkUtils2.sha1(androidId);
                if (TextUtils.isEmpty(exgUrlResult.paramKey)) {
                    exgUrlResult.paramKey = key + "_sha1";
                    exgUrlResult.idType = "anid";
                }
            } else if (value.equals("{null}")) {
                myValue = "delete";
            }
        }
        return myValue;
    }

    /**
     * Replaces the text from the first "paramName=" that follows "?" or "&" up to the next "&".
     * For example, "p?a=1&b=2"
     * with a=9 gives "p?a=9&b=2", and "p?a=1" gives "p?a=9".
     */
    public String replaceParam(String urlString, String paramName, String newParamValue) {
        // Returns the URL unchanged when it is empty or when the name does not follow ? or &.
        // modified is set here only when another parameter follows, and applyParams recomputes it
        // in any case.
        if (!TextUtils.isEmpty(urlString)
                && (!TextUtils.isEmpty(newParamValue) || !TextUtils.isEmpty(paramName))) {
            int paramStartIndex = urlString.indexOf("?" + paramName + "=");
            if (paramStartIndex == -1) {
                paramStartIndex = urlString.indexOf("&" + paramName + "=");
            }
            if (paramStartIndex != -1) {
                paramStartIndex++;
                StringBuilder newUrlBuilder = new StringBuilder();
                newUrlBuilder.append(urlString.substring(0, paramStartIndex))
                        .append(paramName + "=").append(newParamValue);

                int nextParamIndex = urlString.indexOf("&", paramStartIndex);
                if (nextParamIndex != -1) {
                    newUrlBuilder.append(urlString.substring(nextParamIndex));
                    UrlMatchResult exgUrlResult = get(currentUrl);
                    if (exgUrlResult != null) {
                        exgUrlResult.modified = true;
                    }
                }
                urlString = newUrlBuilder.toString();
            }
        }
        DxLogger.logDebug(TAG , "replaceGaidUrl:" + urlString);
        return urlString;
    }


    /**
     * Performs a full-string regex match. An invalid pattern throws PatternSyntaxException, which
     * applyParams catches, returning the URL unchanged.
     */
    public static boolean matchesPattern(String regex, String url) {
        return url.matches(regex);
    }

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

   
    String gaid;

    /**
     * Runs the advertising ID lookup as a task on TaskExecutor2 and returns at once, and that task
     * writes gaid. On failure gaid stays null, and only a debug line is logged.
     */
    public void loadGaid() {
        TaskExecutor2.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gaid = AdvertisingIdUtil.fetchAdvertisingInfo(context).getAdvertisingId();
                } catch (Exception e) {
                    DxLogger.logDebug(TAG, "no advertising id: " + e);
                }
            }
        });
    }


}
