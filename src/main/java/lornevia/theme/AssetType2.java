/*
 * Asset kinds. parse matches a name case-insensitively and returns UNKNOWN, with a warning, when
 * nothing matches.
 */
package lornevia.theme;

import java.util.Locale;

public enum AssetType2 {
	UNKNOWN,
	IMAGE,
	VIDEO,
	REMOTE_FILE,
	TEXT_FILE,
	TEXT;
	public static AssetType2 parse(String type) {
		try {
			 return AssetType2.valueOf(type.toUpperCase(Locale.ROOT));
		} catch(Exception e) {
			Logger4.warn("Un-support asset type: %s", type.toUpperCase());
		}
		return UNKNOWN;
	}
}
