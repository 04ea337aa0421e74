/*
 * Named int constants for string entries. Each field is exactly one higher than the one before it,
 * so declaration order is also numeric order, from app_name to
 * wallpaper_launcher_setup_description_fast.
 */
package ru.pelmevio.resources;

public final class PelmevioStringIds {
    public final static int app_name = 2131099648;

    public final static int package_name = 2131099649;

    /**
     * The first three url ids run together here; buy_url and vote_url come later, after the
     * defaults.
     */
    public final static int other_apps_url = 2131099650;

    public final static int author_site_url = 2131099651;

    public final static int settings_share_body_url = 2131099652;

    public final static int thanks_list_loc_summary = 2131099653;

    public final static int thanks_list_cons_summary = 2131099654;

    public final static int wallpaper_launcher_setup_description = 2131099655;

    /**
     * Five _default ids follow each other, parallax force through ripple.
     */
    public final static int settings_parallax_force_default = 2131099656;

    public final static int settings_performance_solver_default = 2131099657;

    public final static int settings_performance_reflection_default = 2131099658;

    public final static int settings_rain_default = 2131099659;

    public final static int settings_ripple_default = 2131099660;

    public final static int buy_url = 2131099661;

    public final static int vote_url = 2131099662;

    public final static int description = 2131099663;

    public final static int settings_select_background = 2131099664;

    public final static int settings_select_object = 2131099665;

    public final static int settings_energy_save_title = 2131099666;

    /**
     * Each on summary is one below its off partner, for energy save, rain and touch alike.
     */
    public final static int settings_energy_save_summary_on = 2131099667;

    public final static int settings_energy_save_summary_off = 2131099668;

    public final static int settings_rain_summary_on = 2131099669;

    public final static int settings_rain_summary_off = 2131099670;

    public final static int settings_touch_title = 2131099671;

    public final static int settings_touch_summary_on = 2131099672;

    public final static int settings_touch_summary_off = 2131099673;

    public final static int settings_performance_screen = 2131099674;

    public final static int settings_parallax_use_gyro_title = 2131099675;

    public final static int settings_parallax_gyro_na = 2131099676;

    /**
     * The gyro sensor-type id comes directly before the accel one.
     */
    public final static int settings_parallax_sensor_type_gyro = 2131099677;

    public final static int settings_parallax_sensor_type_accel = 2131099678;

    public final static int settings_parallax_title = 2131099679;

    public final static int settings_parallax_force_title = 2131099680;

    public final static int settings_parallax_smooth_title = 2131099681;

    /**
     * Solver and reflection titles are adjacent, and each message id sits two above its title.
     */
    public final static int settings_performance_solver_title = 2131099682;

    public final static int settings_performance_reflection_title = 2131099683;

    public final static int settings_performance_solver_message = 2131099684;

    public final static int settings_performance_reflection_message = 2131099685;

    public final static int settings_performance_framerate_title = 2131099686;

    public final static int settings_rain_title = 2131099687;

    public final static int settings_rain_message = 2131099688;

    public final static int settings_ripple_title = 2131099689;

    public final static int settings_ripple_message = 2131099690;

    public final static int settings_title = 2131099691;

    public final static int settings_buy_full_version = 2131099692;

    public final static int settings_other_apps = 2131099693;

    public final static int settings_vote_application = 2131099694;

    public final static int thanks = 2131099695;

    /**
     * The thanks-list titles keep the same loc-then-cons order as their summaries near the top,
     * but are not next to them.
     */
    public final static int thanks_list_loc_title = 2131099696;

    public final static int thanks_list_cons_title = 2131099697;

    public final static int author_site = 2131099698;

    public final static int settings_share = 2131099699;

    public final static int settings_share_body = 2131099700;

    public final static int settings_share_subject = 2131099701;

    /**
     * The long and fast launcher descriptions close the run, far from
     * wallpaper_launcher_setup_description.
     */
    public final static int wallpaper_launcher_setup_description_long = 2131099702;

    public final static int wallpaper_launcher_setup_description_fast = 2131099703;
}
