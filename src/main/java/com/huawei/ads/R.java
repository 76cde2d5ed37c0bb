package com.huawei.ads;

/**
 * Class representing Ads related accessed resources.
 */
public final class R {

    private R() {
        // To prevent initialization of this class.
    }

    /**
     * Class representing the accessed string resources.
     */
    public static final class string {
        public static final int HuaWeiAppId = 2131492864;
        public static final int app_id = 2131492892;
        public static final int com_crashlytics_android_build_id = 2131492894;
        public static final int state_connecting = 2131492913;
        public static final int status_bar_notification_info_overflow = 2131492930;
        public static final int kilobytes_per_second = 2131492906;
        public static final int app_name = 2131492893;

        public static final int notification_download_complete = 2131492907;
        public static final int search_menu_title = 2131492911;
        public static final int notification_download_failed = 2131492908;

        public static final int abc_activity_chooser_view_see_all = 2131492869;


        public static final int abc_search_hint = 2131492883;
        public static final int state_paused_sdcard_unavailable = 2131492926;
        public static final int state_paused_roaming = 2131492925;
        public static final int state_fetching_url = 2131492920;
        public static final int facebook_app_id = 2131492901;
        public static final int abc_shareactionprovider_share_with_application = 2131492890;
        public static final int state_failed_sdcard_full = 2131492918;
        public static final int state_paused_wifi_disabled = 2131492927;
        public static final int fb_login_protocol_scheme = 2131492902;
        public static final int state_failed_unlicensed = 2131492919;
        public static final int abc_menu_enter_shortcut_label = 2131492876;
        public static final int abc_toolbar_collapse_description = 2131492891;
        public static final int state_unknown = 2131492929;
        public static final int abc_searchview_description_search = 2131492886;
        public static final int abc_searchview_description_query = 2131492885;
        public static final int state_paused_by_request = 2131492922;
        public static final int abc_menu_alt_shortcut_label = 2131492873;
        public static final int abc_action_menu_overflow_description = 2131492867;
        public static final int state_idle = 2131492921;
        public static final int abc_shareactionprovider_share_with = 2131492889;
        public static final int abc_activitychooserview_choose_application = 2131492870;


        public static final int abc_capital_off = 2131492871;
        public static final int state_paused_wifi_unavailable = 2131492928;
        public static final int abc_searchview_description_submit = 2131492887;

        public static final int state_paused_network_unavailable = 2131492924;
        public static final int abc_action_bar_up_description = 2131492866;
        public static final int state_completed = 2131492912;
        public static final int state_downloading = 2131492914;

        public static final int dpsanysdk_cencel = 2131492895;
        public static final int game_play_invite_null_args = 2131492904;
        public static final int state_paused_network_setup_failure = 2131492923;

        public static final int game_play_invite_double_args = 2131492903;
        public static final int game_play_invite_single_args = 2131492905;
        public static final int abc_action_mode_done = 2131492868;

        public static final	int	dpsanysdk_permission_write = 2131492897;
        public static final	int	dpsanysdk_permission_ok = 2131492896;
        public static final	int	dpsanysdk_tip_permission_write = 2131492900;
        public static final	int	dpsanysdk_tip_cencel = 2131492898;
        public static final	int	dpsanysdk_tip_permission_ok = 2131492899;

        public static final int rationale_ask = 2131492909;

        public static final	int	rationale_ask_again = 2131492910;
        public static final	int	title_settings_dialog = 2131492933;
        public static final int identifier_hiad_str_2;

        public static final int identifier_hiad_str_3;
        public static final int empty_data = 2131492937;



        public static final int time_remaining = 2131492931;
        public static final int time_remaining_notification = 2131492932;
        public static final int abc_menu_space_shortcut_label = 2131492880;
        public static final int abc_menu_shift_shortcut_label = 2131492879;
        public static final int clickMore = 2131492936;
        public static final int abc_prepend_shortcut_label = 2131492882;
        public static final int state_failed = 2131492915;
        public static final int abc_menu_sym_shortcut_label = 2131492881;
        public static final int abc_searchview_description_clear = 2131492884;


        public static final int abc_menu_function_shortcut_label = 2131492877;
        public static final int moren = 2131492938;



        public static final int abc_capital_on = 2131492872;
        public static final int abc_menu_delete_shortcut_label = 2131492875;
        public static final int abc_menu_meta_shortcut_label = 2131492878;
        public static final int abc_searchview_description_voice = 2131492888;
        public static final int state_failed_cancelled = 2131492916;
        public static final int abc_action_bar_home_description = 2131492865;

        public static final int state_failed_fetching_url = 2131492917;
        public static final int abc_menu_ctrl_shortcut_label = 2131492874;

        // Assigned at class initialization so the values are not inlined as constants.
        static {
            identifier_hiad_str_2 = 2131492934;
            identifier_hiad_str_3 = 2131492935;
        }
    }
}
