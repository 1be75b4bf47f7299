/*
 * Base for a config data channel identified by id: loadCached pushes the value DataPipeProxy
 * already holds into onData with a null key, and register subscribes for later values, so
 * subclasses handle both paths in one onData. Empty or null values are skipped on both paths.
 */
package lornevia.theme;

import android.text.TextUtils;

public abstract class DataPipe {

    protected String typeName;
    protected String id;

    public DataPipe(String id) {
        this.typeName = "DATA PIPE";
        this.id = id;
    }

    public abstract void onData(String key, String value);

    public void loadCached() {
        String value = DataPipeProxy.getData(id);
        if (!TextUtils.isEmpty(value)) {
            onData(null, value);
            Logger.debugTagged("GET " + typeName + " id: " + id, value);
        }
    }

    public void register() {
        DataPipeProxy.registerListener(id, new ConfigCallback() {
            @Override
            public void onDataArrive(String key, String value) {
                if (!TextUtils.isEmpty(value)) {
                    onData(key, value);
                    Logger.debugTagged("REGISTER " + typeName + " id: " + id, value);
                }
            }
        });
    }

}
