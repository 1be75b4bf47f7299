/*
 * Prompt switches for one key, read by GridConfigHelper.shouldShowPrompt; with all defaults that
 * check returns false.
 */
package lornevia.theme;

public class SwitchItemConfig {
    /**
     * Compared directly with GridPrefs.getInstallTime; installs later than this count as new
     * users.
     */
    long stamp = 0;
    /**
     * Hours after install during which a new user gets false, before its switch is read.
     */
    int orgNewProtectTime = 6;
    int notOrgNewProtectTime = 6;
    boolean orgOldSwitch = false;
    boolean notOrgOldSwitch = false;
    boolean orgNewSwitch = false;
    boolean notOrgNewSwitch = false;

    @Override
    public String toString() {
        return "SwtichItemConfig{" +
                "\nstamp=" + stamp +
                "\norgNewProtectTime=" + orgNewProtectTime +
                "\nnotOrgNewProtectTime=" + notOrgNewProtectTime +
                "\norgOldSwitch=" + orgOldSwitch +
                "\nnotOrgOldSwitch=" + notOrgOldSwitch +
                "\norgNewSwitch=" + orgNewSwitch +
                "\nnotOrgNewSwitch=" + notOrgNewSwitch +
                '}';
    }
}
