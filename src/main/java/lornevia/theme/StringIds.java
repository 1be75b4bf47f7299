/*
 * Republishes string resource identifiers of the generated R class as public int constants, each
 * named like its R.string field and listed alphabetically. The names fall into families: a grid_
 * block of five entries per tool, a few other grid_ defaults and single entries, scenery_ dialog
 * contents, shell_dlsdk_battery_ button and content pairs, and shell_dlsdk_pkgname_ entries. Each
 * constant holds an id, not text; getting the string needs a resources lookup such as getString.
 */
package lornevia.theme;

public final class StringIds {

    /**
     * Shares its name with ViewIds.btn_download, but this one comes from R.string, so passing it
     * where a view id is expected would look up the wrong kind of resource.
     */
    public static final int btn_download = R.string.btn_download;

    /**
     * Antivirus, battery, booster, caller and cleaner each have the same five suffixes in this
     * order: btn_text, content, icon_text, provided_text and tip. Giving a new block the same five
     * suffixes keeps the families parallel.
     */
    public static final int grid_antivirus_btn_text = R.string.grid_antivirus_btn_text;

    public static final int grid_antivirus_content = R.string.grid_antivirus_content;

    public static final int grid_antivirus_icon_text = R.string.grid_antivirus_icon_text;

    public static final int grid_antivirus_provided_text = R.string.grid_antivirus_provided_text;

    public static final int grid_antivirus_tip = R.string.grid_antivirus_tip;

    public static final int grid_battery_btn_text = R.string.grid_battery_btn_text;

    public static final int grid_battery_content = R.string.grid_battery_content;

    public static final int grid_battery_icon_text = R.string.grid_battery_icon_text;

    public static final int grid_battery_provided_text = R.string.grid_battery_provided_text;

    public static final int grid_battery_tip = R.string.grid_battery_tip;

    public static final int grid_booster_btn_text = R.string.grid_booster_btn_text;

    public static final int grid_booster_content = R.string.grid_booster_content;

    public static final int grid_booster_icon_text = R.string.grid_booster_icon_text;

    public static final int grid_booster_provided_text = R.string.grid_booster_provided_text;

    public static final int grid_booster_tip = R.string.grid_booster_tip;

    public static final int grid_caller_btn_text = R.string.grid_caller_btn_text;

    public static final int grid_caller_content = R.string.grid_caller_content;

    public static final int grid_caller_icon_text = R.string.grid_caller_icon_text;

    public static final int grid_caller_provided_text = R.string.grid_caller_provided_text;

    public static final int grid_caller_tip = R.string.grid_caller_tip;

    public static final int grid_cleaner_btn_text = R.string.grid_cleaner_btn_text;

    public static final int grid_cleaner_content = R.string.grid_cleaner_content;

    public static final int grid_cleaner_icon_text = R.string.grid_cleaner_icon_text;

    public static final int grid_cleaner_provided_text = R.string.grid_cleaner_provided_text;

    public static final int grid_cleaner_tip = R.string.grid_cleaner_tip;

    /**
     * Two of these four names contain defalut and two contain default, each spelled exactly like
     * its R.string field, so a search for one spelling misses the other pair.
     */
    public static final int grid_defalut_recommend_download_text =
            R.string.grid_defalut_recommend_download_text;

    public static final int grid_defalut_recommend_provided_by_booster =
            R.string.grid_defalut_recommend_provided_by_booster;

    public static final int grid_default_recommend_battery =
            R.string.grid_default_recommend_battery;

    public static final int grid_default_recommend_booster =
            R.string.grid_default_recommend_booster;

    /**
     * grid_name_appmgr, grid_photoeditor_icon_text and the two grid_special_detail entries are
     * single strings with no matching five-entry block.
     */
    public static final int grid_name_appmgr = R.string.grid_name_appmgr;

    public static final int grid_photoeditor_icon_text = R.string.grid_photoeditor_icon_text;

    public static final int grid_special_detail_btn_txt = R.string.grid_special_detail_btn_txt;

    public static final int grid_special_detail_icon_notify =
            R.string.grid_special_detail_icon_notify;

    /**
     * Eight scenery_ entries end in dialog_content; switch_app has two of them, told apart by the
     * advanced and lock suffixes, and the others have one each.
     */
    public static final int scenery_charge_dialog_content =
            R.string.scenery_charge_dialog_content;

    public static final int scenery_disk_usage_dialog_content =
            R.string.scenery_disk_usage_dialog_content;

    public static final int scenery_game_uninstall_clean_dialog_content =
            R.string.scenery_game_uninstall_clean_dialog_content;

    public static final int scenery_install_dialog_content =
            R.string.scenery_install_dialog_content;

    public static final int scenery_switch_app_dialog_content_advanced =
            R.string.scenery_switch_app_dialog_content_advanced;

    public static final int scenery_switch_app_dialog_content_lock =
            R.string.scenery_switch_app_dialog_content_lock;

    public static final int scenery_take_photo_dialog_content =
            R.string.scenery_take_photo_dialog_content;

    public static final int scenery_uninstall_dialog_content =
            R.string.scenery_uninstall_dialog_content;

    /**
     * Seven button and content pairs follow, for flashlight, install, memory, netsafe, phonetemp,
     * sharpdec and uninstall; in each pair the button entry comes before the content entry.
     */
    public static final int shell_dlsdk_battery_flashlight_button =
            R.string.shell_dlsdk_battery_flashlight_button;

    public static final int shell_dlsdk_battery_flashlight_content =
            R.string.shell_dlsdk_battery_flashlight_content;

    public static final int shell_dlsdk_battery_install_button =
            R.string.shell_dlsdk_battery_install_button;

    public static final int shell_dlsdk_battery_install_content =
            R.string.shell_dlsdk_battery_install_content;

    public static final int shell_dlsdk_battery_memory_button =
            R.string.shell_dlsdk_battery_memory_button;

    public static final int shell_dlsdk_battery_memory_content =
            R.string.shell_dlsdk_battery_memory_content;

    public static final int shell_dlsdk_battery_netsafe_button =
            R.string.shell_dlsdk_battery_netsafe_button;

    public static final int shell_dlsdk_battery_netsafe_content =
            R.string.shell_dlsdk_battery_netsafe_content;

    public static final int shell_dlsdk_battery_phonetemp_button =
            R.string.shell_dlsdk_battery_phonetemp_button;

    public static final int shell_dlsdk_battery_phonetemp_content =
            R.string.shell_dlsdk_battery_phonetemp_content;

    public static final int shell_dlsdk_battery_sharpdec_button =
            R.string.shell_dlsdk_battery_sharpdec_button;

    public static final int shell_dlsdk_battery_sharpdec_content =
            R.string.shell_dlsdk_battery_sharpdec_content;

    public static final int shell_dlsdk_battery_uninstall_button =
            R.string.shell_dlsdk_battery_uninstall_button;

    public static final int shell_dlsdk_battery_uninstall_content =
            R.string.shell_dlsdk_battery_uninstall_content;

    /**
     * The six pkgname entries cover antivirus, battery, booster, cleaner, cooler and flashlight.
     * caller has a grid_ block but no pkgname entry here, and cooler has a pkgname entry but no
     * grid_ block.
     */
    public static final int shell_dlsdk_pkgname_antivirus = R.string.shell_dlsdk_pkgname_antivirus;

    public static final int shell_dlsdk_pkgname_battery = R.string.shell_dlsdk_pkgname_battery;

    public static final int shell_dlsdk_pkgname_booster = R.string.shell_dlsdk_pkgname_booster;

    public static final int shell_dlsdk_pkgname_cleaner = R.string.shell_dlsdk_pkgname_cleaner;

    public static final int shell_dlsdk_pkgname_cooler = R.string.shell_dlsdk_pkgname_cooler;

    /**
     * flashlight is the only name that appears both among the pkgname entries and among the
     * shell_dlsdk_battery_ pairs.
     */
    public static final int shell_dlsdk_pkgname_flashlight =
            R.string.shell_dlsdk_pkgname_flashlight;
}
