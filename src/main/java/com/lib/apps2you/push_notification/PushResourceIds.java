/*
 * Holds Android string resource ids as plain int constants, which the push code passes to
 * Context.getString to read its configuration. Each value is a literal rather than a reference to
 * the generated R class, so it resolves to the intended string only while it equals the id the
 * build assigns to that resource. Adding, removing or renaming resources can shift the assigned
 * ids, so these values must be updated together with the resources.
 */
package com.lib.apps2you.push_notification;

/**
 * Being static final int literals, these are compile-time constants that javac copies into every
 * class that reads them, so changing a value also means recompiling the callers.
 */
public final class PushResourceIds {


    /**
     * Within this block the ids rise in the same order as the names; a new entry's value must come
     * from the build's generated ids, not be worked out from its neighbours.
     */
    public static final int abc_action_bar_home_description = 2131820707;
    public static final int abc_action_bar_up_description = 2131820708;
    public static final int abc_action_menu_overflow_description = 2131820709;
    public static final int abc_action_mode_done = 2131820710;
    public static final int abc_activity_chooser_view_see_all = 2131820711;
    public static final int abc_activitychooserview_choose_application = 2131820712;
    public static final int abc_capital_off = 2131820713;
    public static final int abc_capital_on = 2131820714;
    public static final int abc_menu_alt_shortcut_label = 2131820715;
    public static final int abc_menu_ctrl_shortcut_label = 2131820716;
    public static final int abc_menu_delete_shortcut_label = 2131820717;
    public static final int abc_menu_enter_shortcut_label = 2131820718;
    public static final int abc_menu_function_shortcut_label = 2131820719;
    public static final int abc_menu_meta_shortcut_label = 2131820720;
    public static final int abc_menu_shift_shortcut_label = 2131820721;
    public static final int abc_menu_space_shortcut_label = 2131820722;
    public static final int abc_menu_sym_shortcut_label = 2131820723;
    public static final int abc_prepend_shortcut_label = 2131820724;
    public static final int abc_search_hint = 2131820725;
    public static final int abc_searchview_description_clear = 2131820726;
    public static final int abc_searchview_description_query = 2131820727;
    public static final int abc_searchview_description_search = 2131820728;
    public static final int abc_searchview_description_submit = 2131820729;
    public static final int abc_searchview_description_voice = 2131820730;
    public static final int abc_shareactionprovider_share_with = 2131820731;
    public static final int abc_shareactionprovider_share_with_application = 2131820732;
    public static final int abc_toolbar_collapse_description = 2131820733;
    public static final int app_name = 2131820848;
    public static final int common_google_play_services_enable_button = 2131820895;
    public static final int common_google_play_services_enable_text = 2131820896;
    public static final int common_google_play_services_enable_title = 2131820897;
    public static final int common_google_play_services_install_button = 2131820898;
    public static final int common_google_play_services_install_text = 2131820899;
    public static final int common_google_play_services_install_title = 2131820900;
    public static final int common_google_play_services_notification_channel_name = 2131820901;
    public static final int common_google_play_services_notification_ticker = 2131820902;
    public static final int common_google_play_services_unknown_issue = 2131820903;
    public static final int common_google_play_services_unsupported_text = 2131820904;
    public static final int common_google_play_services_update_button = 2131820905;
    public static final int common_google_play_services_update_text = 2131820906;
    public static final int common_google_play_services_update_title = 2131820907;
    public static final int common_google_play_services_updating_text = 2131820908;
    public static final int common_google_play_services_wear_update_text = 2131820909;
    public static final int common_open_on_phone = 2131820910;
    public static final int common_signin_button_text = 2131820911;
    public static final int common_signin_button_text_long = 2131820912;
    public static final int error_cannot_store_corrupted = 2131820959;
    public static final int error_corrupted_data = 2131820961;
    public static final int error_exception = 2131820962;
    public static final int error_invalid_server_response = 2131820964;
    public static final int error_no_internet_connection = 2131820965;
    public static final int error_no_internet_connection_small = 2131820966;
    public static final int error_not_registered_with_fcm = 2131820967;
    public static final int error_registration_not_found = 2131820970;
    public static final int fcm_fallback_notification_channel_label = 2131820982;
    public static final int search_menu_title = 2131821155;
    public static final int status_bar_notification_info_overflow = 2131821176;
    public static final int version_control_new_version_available = 2131821231;
    public static final int version_control_update_application = 2131821235;

    /**
     * These later entries are not in name order, and each must still match its own generated id.
     */
    public static final int push_get_languages= 2131821121;
    public static final int push_get_plaforms= 2131821122;
    public static final int push_register= 2131821124;
    public static final int push_un_register=2131821128;
    public static final int version_control_cancel = 2131821230;
    public static final int version_control_ok =  2131821232;
    /**
     * PushManager.getInstance reads this string once, when the singleton is first built, and
     * parses it as the registration retry limit; a missing or non-numeric value falls back to 5.
     */
    public static final int number_of_registration_trial =  2131821077;

    public static final int version_control_update =  2131821234;
    public static final int version_control_warning =  2131821236;
    public static final int error_app_id_not_found =  2131820958;
    public static final int get_zone =  2131820997;
    public static final int set_zone =  2131821167;
    /**
     * PushManager.checkAppVersion reads this string and sends it as the app id in the
     * version-control request.
     */
    public static final int push_app_id =  2131821120;
    public static final int check_version_control =  2131820866;
    public static final int push_get_push_settings =  2131821123;
    public static final int push_set_push_settings =  2131821125;
    public static final int push_set_status =  2131821126;
    public static final int push_set_statuses =  2131821127;
    public static final int user_set_info =  2131821220;
    /**
     * Parsed once in PushManager.getInstance as the delay between registration attempts in
     * milliseconds; a value that fails Integer.parseInt, such as "1s", gives 1000.
     */
    public static final int trial_interval_in_milliseconds =  2131821206;




}
