package com.zalverex.tm.cpe;

public final class R {

    public static final class anim {
        public static final int enteralpha = 2130968576;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int bright_foreground_dark = 2131099650;
        public static final int mid_blue = 2131099651;
        public static final int translucent_dark = 2131099648;
        public static final int translucenter_dark = 2131099649;
        public static final int transparent = 2131099652;
        public static final int white = 2131099653;
    }

    public static final class dimen {
        public static final int padding_large = 2131165186;
        public static final int padding_medium = 2131165185;
        public static final int padding_pass = 2131165187;
        public static final int padding_small = 2131165184;
    }

    public static final class drawable {
        public static final int autho_selector = 2130837504;
        public static final int bg = 2130837505;
        public static final int btn_n = 2130837506;
        public static final int btn_s = 2130837507;
        public static final int dialog_bg = 2130837508;
        public static final int dialog_bg_focus = 2130837509;
        public static final int dialog_selector = 2130837510;
        public static final int doctor = 2130837511;
        public static final int ic_action_search = 2130837512;
        public static final int ic_launcher = 2130837513;
        public static final int icon = 2130837514;
        public static final int ijetty_logo = 2130837515;
        public static final int ijetty_stat = 2130837516;
        public static final int input_1 = 2130837517;
        public static final int input_1_focus = 2130837518;
        public static final int lock = 2130837519;
        public static final int microsd_warn = 2130837520;
        public static final int text_color_selector = 2130837521;
    }

    public static final class id {
        public static final int bmapView = 2131427328;
        public static final int bottem_text = 2131427375;
        public static final int business_cancle_button = 2131427333;
        public static final int business_number = 2131427330;
        public static final int business_password = 2131427331;
        public static final int business_sure_button = 2131427332;
        public static final int cable_status = 2131427357;
        public static final int cable_status_progressBar = 2131427358;
        public static final int config = 2131427342;
        public static final int console = 2131427346;
        public static final int consoleScroller = 2131427345;
        public static final int console_heading = 2131427344;
        public static final int context_path = 2131427348;
        public static final int cpu_status = 2131427367;
        public static final int cpu_status_progressBar = 2131427368;
        public static final int detailLinearLayout = 2131427329;
        public static final int dns_status = 2131427365;
        public static final int dns_status_progressBar = 2131427366;
        public static final int download = 2131427343;
        public static final int download_url = 2131427347;
        public static final int execute_now_button = 2131427336;
        public static final int factoryreset_message_title = 2131427335;
        public static final int factoryverreset_message_title = 2131427337;
        public static final int footer = 2131427339;
        public static final int gateway_progressBar = 2131427362;
        public static final int gateway_reachable = 2131427361;
        public static final int image_sure_button = 2131427382;
        public static final int image_title = 2131427377;
        public static final int info = 2131427338;
        public static final int ip_address = 2131427359;
        public static final int ip_address_progressBar = 2131427360;
        public static final int load_fail = 2131427381;
        public static final int loading = 2131427351;
        public static final int lock_screen_image = 2131427352;
        public static final int lock_screen_textview = 2131427353;
        public static final int lock_setting_start = 2131427354;
        public static final int logo = 2131427389;
        public static final int memery_status = 2131427369;
        public static final int memery_status_progressBar = 2131427370;
        public static final int menu_settings = 2131427394;
        public static final int message = 2131427387;
        public static final int messageId = 2131427373;
        public static final int message_sure_button = 2131427374;
        public static final int message_title = 2131427372;
        public static final int message_url = 2131427384;
        public static final int my_location = 2131427356;
        public static final int nio = 2131427391;
        public static final int no_button_layout = 2131427334;
        public static final int notify_message = 2131427371;
        public static final int notify_message_image = 2131427376;
        public static final int notify_message_with_url = 2131427383;
        public static final int notyfy_image = 2131427380;
        public static final int notyfy_image_layout = 2131427379;
        public static final int notyfy_progressBar = 2131427378;
        public static final int out_net_reachable = 2131427363;
        public static final int out_net_reachable_progressBar = 2131427364;
        public static final int progress = 2131427350;
        public static final int retry = 2131427388;
        public static final int rom_cancel_button = 2131427386;
        public static final int rom_sure_button = 2131427385;
        public static final int ssl = 2131427392;
        public static final int ssl_nio = 2131427393;
        public static final int start = 2131427340;
        public static final int start_button = 2131427355;
        public static final int start_download = 2131427349;
        public static final int stop = 2131427341;
        public static final int webview = 2131427390;
    }

    public static final class layout {
        public static final int baidu_map = 2130903040;
        public static final int business_message = 2130903041;
        public static final int factoryreset_notify_message = 2130903042;
        public static final int factoryverreset_notify_message = 2130903043;
        public static final int jetty_controller = 2130903044;
        public static final int jetty_downloader = 2130903045;
        public static final int lock_screen = 2130903046;
        public static final int native_diagnostics = 2130903047;
        public static final int notify_message = 2130903048;
        public static final int notify_message_bottom = 2130903049;
        public static final int notify_message_image = 2130903050;
        public static final int notify_message_with_url = 2130903051;
        public static final int notify_message_without_button = 2130903052;
        public static final int rom_notify_message = 2130903053;
        public static final int screen_sd_unavailable = 2130903054;
        public static final int service_toast = 2130903055;
        public static final int webview_load = 2130903056;
    }

    public static final class menu {
        public static final int activity_main = 2131361792;
    }

    public static final class string {
        public static final int access_false = 2131230847;
        public static final int access_normal = 2131230846;
        public static final int app_name = 2131230720;
        public static final int autho_failed = 2131230819;
        public static final int business_cancel_button = 2131230818;
        public static final int business_number = 2131230815;
        public static final int business_password = 2131230816;
        public static final int business_sure_button = 2131230817;
        public static final int cable_status = 2131230830;
        public static final int cancel = 2131230825;
        public static final int communicate_http_port_error = 2131230723;
        public static final int communicate_http_read_error = 2131230724;
        public static final int communicate_http_request_error = 2131230725;
        public static final int config_data_model = 2131230721;
        public static final int config_jetty = 2131230739;
        public static final int connector_settings = 2131230790;
        public static final int console = 2131230744;
        public static final int console_category = 2131230748;
        public static final int context_path = 2131230800;
        public static final int cpu_status = 2131230835;
        public static final int dns_error = 2131230842;
        public static final int dns_normal = 2131230843;
        public static final int dns_status = 2131230834;
        public static final int download_fail = 2131230792;
        public static final int download_success = 2131230793;
        public static final int download_webapp = 2131230741;
        public static final int edit_preferences = 2131230789;
        public static final int ethernet_false = 2131230845;
        public static final int execute = 2131230826;
        public static final int failure = 2131230795;
        public static final int gateway_reachable = 2131230832;
        public static final int header_sd_media = 2131230801;
        public static final int hello = 2131230827;
        public static final int i_jetty_information = 2131230745;
        public static final int ip_address = 2131230831;
        public static final int ip_no = 2131230844;
        public static final int jetty_already_started = 2131230730;
        public static final int jetty_controller = 2131230735;
        public static final int jetty_downloader = 2131230736;
        public static final int jetty_not_running = 2131230733;
        public static final int jetty_not_started = 2131230729;
        public static final int jetty_not_stopped = 2131230732;
        public static final int jetty_started = 2131230726;
        public static final int jetty_starting = 2131230727;
        public static final int jetty_stopped = 2131230731;
        public static final int jetty_stopping = 2131230728;
        public static final int load_faild = 2131230822;
        public static final int loading = 2131230799;
        public static final int manage_jetty = 2131230734;
        public static final int memery_status = 2131230836;
        public static final int menu_settings = 2131230814;
        public static final int message_cancle_button = 2131230821;
        public static final int message_sure_button = 2131230820;
        public static final int my_location = 2131230829;
        public static final int network_alert = 2131230837;
        public static final int no = 2131230797;
        public static final int no_ch = 2131230839;
        public static final int non_ssl_category = 2131230746;
        public static final int notify_title = 2131230823;
        public static final int out_net_reachable = 2131230833;
        public static final int overwrite = 2131230798;
        public static final int port = 2131230722;
        public static final int pref_console_pwd = 2131230786;
        public static final int pref_console_pwd_key = 2131230788;
        public static final int pref_console_pwd_title = 2131230787;
        public static final int pref_console_pwd_value = 2131230785;
        public static final int pref_keymgr_pwd = 2131230770;
        public static final int pref_keymgr_pwd_key = 2131230769;
        public static final int pref_keymgr_pwd_title = 2131230771;
        public static final int pref_keymgr_pwd_value = 2131230772;
        public static final int pref_keystore_file = 2131230774;
        public static final int pref_keystore_file_key = 2131230773;
        public static final int pref_keystore_file_title = 2131230775;
        public static final int pref_keystore_file_value = 2131230776;
        public static final int pref_keystore_pwd = 2131230766;
        public static final int pref_keystore_pwd_key = 2131230765;
        public static final int pref_keystore_pwd_title = 2131230767;
        public static final int pref_keystore_pwd_value = 2131230768;
        public static final int pref_nio_key = 2131230751;
        public static final int pref_nio_title = 2131230750;
        public static final int pref_nio_value = 2131230749;
        public static final int pref_port = 2131230762;
        public static final int pref_port_key = 2131230764;
        public static final int pref_port_title = 2131230763;
        public static final int pref_port_value = 2131230761;
        public static final int pref_ssl_key = 2131230756;
        public static final int pref_ssl_nio_key = 2131230752;
        public static final int pref_ssl_nio_value = 2131230753;
        public static final int pref_ssl_port = 2131230760;
        public static final int pref_ssl_port_key = 2131230759;
        public static final int pref_ssl_port_title = 2131230757;
        public static final int pref_ssl_port_value = 2131230758;
        public static final int pref_ssl_title = 2131230755;
        public static final int pref_ssl_value = 2131230754;
        public static final int pref_truststore_file = 2131230782;
        public static final int pref_truststore_file_key = 2131230781;
        public static final int pref_truststore_file_title = 2131230783;
        public static final int pref_truststore_file_value = 2131230784;
        public static final int pref_truststore_pwd = 2131230778;
        public static final int pref_truststore_pwd_key = 2131230777;
        public static final int pref_truststore_pwd_title = 2131230779;
        public static final int pref_truststore_pwd_value = 2131230780;
        public static final int reachable_no = 2131230841;
        public static final int reachable_yes = 2131230840;
        public static final int retry = 2131230742;
        public static final int screen_locking = 2131230813;
        public static final int screen_setting_start = 2131230812;
        public static final int sd_media_bad_removal = 2131230808;
        public static final int sd_media_checking = 2131230804;
        public static final int sd_media_mounted_read_only = 2131230806;
        public static final int sd_media_nofs = 2131230805;
        public static final int sd_media_removed = 2131230802;
        public static final int sd_media_shared = 2131230807;
        public static final int sd_media_unmountable = 2131230809;
        public static final int sd_media_unmounted = 2131230803;
        public static final int sd_not_available = 2131230811;
        public static final int sd_unknown = 2131230810;
        public static final int ssl_category = 2131230747;
        public static final int start_diagnostics = 2131230828;
        public static final int start_download = 2131230740;
        public static final int start_jetty = 2131230737;
        public static final int stop_jetty = 2131230738;
        public static final int success = 2131230794;
        public static final int upgrad = 2131230824;
        public static final int url = 2131230743;
        public static final int webapp_exists = 2131230791;
        public static final int yes = 2131230796;
        public static final int yes_ch = 2131230838;
    }

    public static final class style {
        public static final int AppTheme = 2131296256;
        public static final int DialogActivity = 2131296257;
        public static final int H1 = 2131296258;
        public static final int footer = 2131296260;
        public static final int small = 2131296259;
    }

    public static final class xml {
        public static final int ijetty_preference = 2131034112;
        public static final int ijetty_preference_froyo = 2131034113;
    }
}
