package lornevia.theme;

import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Runs an ad provider's script (JavaScript, interpreted by Rhino). The script file is the JSON the
 * provider's url answers, with the source under "script". The script calls the SDK through the
 * global sdk.call(name, object), keeps its own values with sdk.get(key) / sdk.set(key, value) (in
 * the provider's script map), and shares values with the other providers' scripts through
 * sdk.getShared(key) / sdk.setShared(key, value) (the shared state, kept between sessions with
 * load and getState and cleared by reset).
 */
public class ScriptEngine {
    private static JSONObject sharedState = new JSONObject();

    private final JSONObject scriptMap;
    private final Scriptable scope;
    private ScriptProvider provider;

    public ScriptEngine(String scriptPath, JSONObject scriptMap) throws Exception {
        this.scriptMap = scriptMap;
        String source = new JSONObject(read(new File(scriptPath))).getString("script");
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "sdk", Context.javaToJS(new Bridge(), scope));
            cx.evaluateString(scope, source, scriptPath, 1, null);
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        // interpreted: no class generation, as on Android
        cx.setOptimizationLevel(-1);
        return cx;
    }

    private static String read(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void setProvider(ScriptProvider provider) {
        this.provider = provider;
    }

    /**
     * Calls the script's function func with a; its answer (an object, else empty) comes back as
     * JSON. A function the script lacks throws.
     */
    public synchronized JSONObject call(String func, JSONObject a) throws Exception {
        Context cx = enter();
        try {
            Object f = ScriptableObject.getProperty(scope, func);
            if (!(f instanceof Function)) {
                throw new IllegalStateException("no script function " + func);
            }
            Scriptable json = (Scriptable) ScriptableObject.getProperty(scope, "JSON");
            Object arg = ScriptableObject.callMethod(cx, json, "parse", new Object[]{a != null ? a.toString() : "{}"});
            Object result = ((Function) f).call(cx, scope, scope, new Object[]{arg});
            if (result instanceof Scriptable) {
                Object text = ScriptableObject.callMethod(cx, json, "stringify", new Object[]{result});
                return new JSONObject(Context.toString(text));
            }
            return new JSONObject();
        } finally {
            Context.exit();
        }
    }

    /** Runs the script's onRefresh(), when it has one, for the periodic refresh. */
    public synchronized void fireEvent() {
        try {
            Context cx = enter();
            try {
                Object f = ScriptableObject.getProperty(scope, "onRefresh");
                if (f instanceof Function) {
                    ((Function) f).call(cx, scope, scope, new Object[0]);
                }
            } finally {
                Context.exit();
            }
        } catch (Throwable t) {
            Logger4.logException(t);
        }
    }

    /** Clears the state shared by the providers' scripts. */
    public static synchronized void reset() {
        sharedState = new JSONObject();
    }

    /** Restores the shared state saved in the file at path; a null path or no file leaves it empty. */
    public static synchronized void load(String path) {
        sharedState = new JSONObject();
        if (path == null || !new File(path).isFile()) {
            return;
        }
        try {
            sharedState = new JSONObject(read(new File(path)));
        } catch (Exception e) {
            Logger4.logException(e);
        }
    }

    public static synchronized JSONObject getState() {
        return sharedState;
    }

    /** The sdk object of the scripts. */
    public class Bridge {
        /** Calls the SDK function name with the JSON text of an object; answers JSON text. */
        public String call(String name, String json) throws Exception {
            JSONObject result = provider != null
                    ? provider.dispatchFunction(name, new JSONObject(json != null ? json : "{}")) : new JSONObject();
            return result.toString();
        }

        public String get(String key) {
            synchronized (scriptMap) {
                return scriptMap.optString(key, null);
            }
        }

        public void set(String key, String value) throws Exception {
            synchronized (scriptMap) {
                scriptMap.put(key, value);
            }
        }

        public String getShared(String key) {
            synchronized (ScriptEngine.class) {
                return sharedState.optString(key, null);
            }
        }

        public void setShared(String key, String value) throws Exception {
            synchronized (ScriptEngine.class) {
                sharedState.put(key, value);
            }
        }
    }
}
