/*
 * Parses a JSON object into an update time and a map of RuleSet objects keyed by name.
 */
package lornevia.theme;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagSet {
	private long updatedTime;
	private Map<String, RuleSet> tagMap = null;



	public TagSet() {
		tagMap = new HashMap<String,RuleSet>();
	}
	
	/**
	 * Returns null when the tags array is missing or when any entry fails to parse. A duplicate
	 * name keeps the later rule set.
	 */
	public static TagSet fromJson(JSONObject jsonObject) {
		TagSet obj = null;;
		try {
			obj = new TagSet();
			// optLong yields 0 when updated_time is absent.
			obj.updatedTime = jsonObject.optLong("updated_time");
			
			JSONArray tags = jsonObject.optJSONArray("tags");
			if ( tags != null ) {
				for( int i = 0, tagCount = tags.length(); i < tagCount; i++) {
					obj.addTag(RuleSet.fromJson(tags.getJSONObject(i)));
				}
			} else {
				// invalid
				obj = null;
				return obj;
			}

		} catch(Exception ex){obj = null;}
		
		return obj;
	}
	
	public long getUpdatedTime() {
		return this.updatedTime;
	}

	private void addTag(RuleSet tagRuleSet) {
		tagMap.put(tagRuleSet.getName(), tagRuleSet);
	}
}
