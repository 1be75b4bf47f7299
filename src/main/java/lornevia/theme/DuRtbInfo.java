/*
 * A plain data holder with four public string fields and no behavior.
 */
package lornevia.theme;

public class DuRtbInfo {
    public String id;
    public String value;
    public String type;
    public String url;

}
