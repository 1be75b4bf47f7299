package lornevia.theme;

/**
 * A desktop shortcut of a recommended app: its name, icon and package, and where it leads.
 */
public class NotifyTask {
    public String appName;
    public String imageUrl;
    public String packageName;
    public String appUrl;
}
