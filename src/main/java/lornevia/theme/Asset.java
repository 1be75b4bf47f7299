/*
 * Base type for assets built from JSON. create reads the object's "type" string through
 * AssetType2.parse, then hands the whole object, with the pixel width and parent source, to the
 * matching subtype's parse method. isRemote and isPreloadable default to false for subtypes to
 * override.
 */
package lornevia.theme;

import org.json.JSONObject;

public abstract class Asset {
	private AssetType2 type = AssetType2.UNKNOWN;
	private String source = null;
	private long duration = 0;
	private String content = null;

	protected Asset(AssetType2 type, String source, long duration, String content){
		this.type = type;
		this.source = source;
		this.duration = duration;
		this.content = content;
	}

	/**
	 * Returns null for UNKNOWN, since no case matches it. Also returns null when reading "type" or
	 * any subtype parse throws; the exception is logged, not rethrown.
	 */
	public static Asset create(int inPixelWidth, String parentSource, JSONObject jsonObj) {
		try {
			AssetType2 type = AssetType2.parse(jsonObj.getString("type"));
			switch(type) {
				case IMAGE:
					return ImageAdItem.parse(inPixelWidth, parentSource, jsonObj);
				case VIDEO:
					return VideoAdItem.parse(inPixelWidth, parentSource, jsonObj);
				case TEXT:
					return TextAdItem.parse(inPixelWidth, parentSource, jsonObj);
				case REMOTE_FILE:
					return RemoteFileAdItem.parse(inPixelWidth, parentSource, jsonObj);
				case TEXT_FILE:
					return TextFileAdItem.parse(inPixelWidth, parentSource, jsonObj);
			}
		} catch(Exception e) {
			Logger4.error(e);
		}
		return null;
	}

	public boolean isRemote() {
		return false;
	}

	public boolean isPreloadable() {
		return false;
	}

	public AssetType2 getType() {
		return type;
	}

	public long getDuration() {
		return duration;
	}

}
