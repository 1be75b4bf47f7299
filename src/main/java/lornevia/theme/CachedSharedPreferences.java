/*
 * Gives read access to shared preferences through one instance per name, chosen by process: inside
 * the provider process it uses a local implementation, and elsewhere it uses one of two
 * provider-backed implementations picked by API level. Instances sit in a five-entry LRU cache, so
 * asking for a sixth name drops the least recently used instance. getAll, getStringSet and
 * listener registration throw, and edits go through the subclass's editor.
 */
package lornevia.theme;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.LruCache;

import java.util.Map;
import java.util.Set;

public abstract class CachedSharedPreferences implements SharedPreferences {
	/**
	 * Keyed by name alone, so a later request with a different mode gets the instance cached under
	 * that name.
	 */
	private static final LruCache<String, CachedSharedPreferences> instanceCache = new LruCache<String, CachedSharedPreferences>(5);
	
	@Override
	public Map<String, ?> getAll() { 
		throw new UnsupportedOperationException("getAll"); 
	};
	
	@Override
	public Set<String> getStringSet(String key, Set<String> defValues) {
		throw new UnsupportedOperationException("getStringSet"); 
	}

	@Override
	public SharedPreferences.Editor edit() {
		return newEditor();
	}
	
	/**
	 * Whatever a subclass returns here is handed out by edit as a SharedPreferences.Editor.
	 */
	public abstract NoopEditor newEditor();

    @Override
	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		throw new UnsupportedOperationException("registerOnSharedPreferenceChangeListener");
	}
	
	@Override
	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("registerOnSharedPreferenceChangeListener");
	}
	
	public static synchronized CachedSharedPreferences getInstance(Context ctx, String name) {
		return createInstance(ctx, name, Context.MODE_PRIVATE);
	}
	
	private static synchronized CachedSharedPreferences createInstance(Context context, String name, int mode) {
		// The cache therefore holds the application context rather than the context of whichever
		// caller came first.
		if (!(context instanceof Application)) {
			context = context.getApplicationContext();
		}
		
		CachedSharedPreferences instance = instanceCache.get(name);
		
		if(instance == null) {
			if(ProviderProcessChecker.isProviderProcess(context)) {
				instance = new LocalPreferences(context, name, mode);
			} else {
				// API level 11 (HONEYCOMB) or newer uses the call-based implementation, and older
				// levels use the insert-based one.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					instance = new ProviderCallPreferences(context, name, mode);
				} else {
					instance = new ProviderInsertPreferences(context, name, mode);
				}
			}
			
			instanceCache.put(name, instance);
		}
		
		return instance;
	}
}
