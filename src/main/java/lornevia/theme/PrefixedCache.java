/*
 * Stores string entries as files through FileUtils3, where each path is the prefix plus a key, and
 * keeps an in-memory timestamp per path. Methods given a plain key add the prefix first. The Raw
 * variants, validateEntry and loadTimestamp expect a full path. A failed write or unparsable JSON
 * deletes the path and its timestamp.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** A helper cache class used to manage persisted cached
 *  items under a given key prefix.
 */
public class PrefixedCache {
	/**
	 * Keyed by full path, and filled on successful writes or lazily from the file's modification
	 * time.
	 */
	private Map<String, Long> timestamps;
	private String prefix;

	public PrefixedCache(String prefix) {
		this.timestamps = new HashMap<String, Long>();
		this.prefix = prefix;
	}

	public boolean verify(String key, String value) {
		key = prefixKey(key);
		return validateEntry(key, value);
	}

	public boolean validateEntry(String key, String value) {
		boolean result = FileUtils3.writeText(key, value);
		if(result)
			this.timestamps.put(key, System.currentTimeMillis());
		else
			removeRaw(key);
		return result;
	}

	public long getTimestamp(String key) {
		key = prefixKey(key);
		return loadTimestamp(key);
	}

	public long loadTimestamp(String key) {
		long timestamp = 0l;
		// A cached time is not refreshed, so file changes made outside this class go unseen.
		if(this.timestamps.containsKey(key)) {
			timestamp = this.timestamps.get(key);
		}
		else {
			timestamp = FileUtils3.lastModified(key);
			this.timestamps.put(key, timestamp);
		}
		return timestamp;
	}

	public String readString(String key) {
		key = prefixKey(key);
		return readRaw(key);
	}

	public JSONObject readJson(String key) {
		JSONObject json = null;
		try {
			String s = readRaw(prefixKey(key));
			if(s != null && s.length() > 0)
				json = new JSONObject(s);
		}
		catch(Exception e) {
			Logger4.log(e);
			// Here key is still unprefixed, so remove adds the prefix and reaches the path that
			// was read above.
			remove(key);
		}
		return json;
	}

	public JSONObject readNetworkJson(int id, String key) {
		JSONObject json = null;
		key = networkKey(id, key);
		try {
			String s = readRaw(key);
			if(s != null && s.length() > 0)
				json = new JSONObject(s);
		}
		catch(Exception e) {
			Logger4.log(e);
			removeRaw(key);
		}
		return json;
	}

	public String readRaw(String key) {
		return FileUtils3.readText(key);
	}

	public boolean exists(String key) {
		key = prefixKey(key);
		return existsRaw(key);
	}

	public boolean existsRaw(String key) {
		return FileUtils3.exists2(key);
	}

	public List<String> readList(String key) {
		List<String> list = new ArrayList<String>();
		String s = readString(key);
		if(s != null) {
			try {
				List<String> l = splitList(s);
				list.addAll(l);
			}
			catch(Exception e) {
			}
		}
		return list;
	}

	public void remove(String key) {
		key = prefixKey(key);
		removeRaw(key);
	}

	public void removeRaw(String key) {
		FileUtils3.deleteFile(key);
		this.timestamps.remove(key);
	}

	public String prefixKey(String key) {
		key = this.prefix + key;
		return key;
	}

	public String networkKey(int id, String key) {
		// With prefix "c/" and id 3, the path becomes "c/network_3/key". The directory is made on
		// every call.
		String prefix = this.prefix + "network_" + id;
		FileUtils3.makeDirs(prefix);
		String list = prefix + "/" + key;
		return list;
	}

	private List<String> splitList(String networks) {
		List<String> list = new ArrayList<String>();
		try {
			if(networks != null && networks.length() != 0) {
				String[] ids = networks.split("#!#%");
				// Arrays.asList gives a fixed-size list, and readList copies it into a growable
				// one. An empty input gives an empty list.
				list = Arrays.asList(ids);
			}
		}
		catch(Exception e) {
			Logger4.log(e);
		}
		return list;
	}

}
