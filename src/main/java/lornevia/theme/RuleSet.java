/*
 * Named group of Rule objects parsed from JSON, with the rule names in a parallel array and the
 * smallest minimum and largest maximum over all parsed rules. A set is returned only when both a
 * name and a rules array are present.
 */
package lornevia.theme;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleSet {
    private String name = null;
    private String[] names = null;
    private Rule[] rules = null;

    private int minValue = Integer.MAX_VALUE;
    private int maxValue = Integer.MIN_VALUE;

    public RuleSet(String name, String[] names, Rule[] rules, int minValue, int maxValue) {
        this.name = name;
        this.names = names;
        this.rules = rules;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public static RuleSet fromJson(JSONObject object) {
        try {
            if (object == null) {
                return null;
            }

            int minValue = Integer.MAX_VALUE;
            int maxValue = Integer.MIN_VALUE;

            String name = object.optString("name");
            JSONArray jsonRules = object.optJSONArray("rules");

            String[] names = null;
            Rule[] rules = null;
            if (jsonRules != null) {
                rules = new Rule[jsonRules.length()];
                names = new String[jsonRules.length()];
                minValue = Integer.MAX_VALUE;
                maxValue = Integer.MIN_VALUE;

                for (int i = 0; i < rules.length; i++) {
                    // An entry that is not a JSON object throws and makes the whole set null.
                    JSONObject oneRule = jsonRules.getJSONObject(i);
                    Rule rule = Rule.fromJson(oneRule);
                    // A rule that fails to parse leaves null in its slot of both arrays, which
                    // keeps the indexes aligned with the JSON, and it does not affect min or max.
                    if (rule == null) {
                        continue;
                    }
                    names[i] = rule.getName();
                    rules[i] = rule;
                    if (minValue > rule.getMin()) {
                        minValue = rule.getMin();
                    }
                    if (maxValue < rule.getMax()) {
                        maxValue = rule.getMax();
                    }
                }
            }

            // An empty rules array still yields a set, with empty arrays and min and max left at
            // their extreme starting values.
            return name.length() > 0 && rules != null
                    ? new RuleSet(name, names, rules, minValue, maxValue)
                    : null;
        } catch (Exception ignore) {
            return null;
        }
    }

    public String getName() {
        return name;
    }
}
