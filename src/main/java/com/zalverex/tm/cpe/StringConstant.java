/*
 * Holds fixed text as public static final String constants: English and Chinese UI labels and
 * status messages, SD-card error messages with inline HTML tags, and groups of preference keys,
 * titles and default values. The class has no methods and no mutable state, so values are read
 * directly as StringConstant.name. Because each field is a compile-time constant, Java copies its
 * value into every class that reads it, so changing a value means recompiling those callers as
 * well.
 */
package com.zalverex.tm.cpe;

public class StringConstant {
    /**
     * access_false and access_normal are the two outcomes for the same access check, so code that
     * switches on them must match these exact strings.
     */
    public static final String access_false = "Not access";
    public static final String access_normal = "Accessed";
    public static final String app_name = "System diagnostics";
    /**
     * The &#160; sequences are literal characters in a Java string, not entities. They turn into
     * non-breaking spaces only if the text goes through an HTML parser; otherwise they show up as
     * written.
     */
    public static final String autho_failed = "业&#160;务&#160;认&#160;证";
    /**
     * This cancel label and the login label at business_sure_button look to hold equally long runs
     * of entities between their two characters, so the two button captions come out the same
     * length.
     */
    public static final String business_cancel_button = "取&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;消";
    /**
     * The account and password labels end with a full-width colon (：), not an ASCII colon, so a
     * search or comparison using ':' will not match them.
     */
    public static final String business_number = "帐&#160;&#160;号：";
    public static final String business_password = "密&#160;&#160;码：";
    public static final String business_sure_button = "登&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;录";
    /**
     * Status labels such as this one end with a colon. The result strings, like dns_normal or
     * reachable_yes, are separate fields with no colon.
     */
    public static final String cable_status = "Network cable states:";
    public static final String cancel = "Cancel";
    /**
     * The three communicate_http_* messages are Chinese error texts for binding the port, handling
     * a request and receiving the client request. Unlike the English status strings, they carry no
     * &#160; entities.
     */
    public static final String communicate_http_port_error = "端口不能绑定，可能此端口正在被使用！";
    public static final String communicate_http_read_error = "处理HTTP请求发生错误！";
    public static final String communicate_http_request_error = "没有正确获取客户端发送的请求！";
    /**
     * Only a bare file name with no directory, so whoever opens it decides where the file is
     * looked up.
     */
    public static final String config_data_model = "data-model.xml";
    public static final String config_jetty = "Configure";
    public static final String connector_settings = "Connector settings";
    public static final String console = "Console";
    /**
     * Has the same value as console. Java string equality cannot tell the two apart, so only the
     * field name used shows which role is meant.
     */
    public static final String console_category = "Console";
    public static final String context_path = "Context Path";
    public static final String cpu_status = "cpu usage:";
    public static final String dns_error = "DNS resolution error";
    public static final String dns_normal = "DNS resolution normal";
    public static final String dns_status = "DNS resolution is working correctly:";
    public static final String download_fail = "Download Failed.";
    public static final String download_success = "Web app installed.";
    /**
     * Same text as start_download; the two stay separate fields, so either can change without the
     * other.
     */
    public static final String download_webapp = "Download";
    public static final String edit_preferences = "Edit IJetty Settings";
    public static final String ethernet_false = "Not connected, check the Ethernet port!";
    public static final String execute = "Immediately resume";
    public static final String failure = "Failure";
    public static final String gateway_reachable = "Gateway is reachable:";
    public static final String header_sd_media = "<b>External Media Unavailable</b>\n\nThe SD Card is a required part of i-jetty, and needs to be present, formatted, mounted, <u>not</u> read-only, and with sufficient space to hold the temporary files that i-jetty needs.\n\nPlease correct your SD-Card state.";
    public static final String hello = "The machine diagnostics";
    public static final String i_jetty_information = "i-jetty";
    public static final String ip_address = "IP address:";
    public static final String ip_no = "Did not obtain an IP address, check the network cable into the state!";
    public static final String jetty_already_started = "Jetty already running";
    public static final String jetty_controller = "Start and Stop Jetty";
    public static final String jetty_downloader = "Enter URL";
    public static final String jetty_not_running = "Jetty not running";
    public static final String jetty_not_started = "Jetty not started";
    public static final String jetty_not_stopped = "Jetty not stopped";
    public static final String jetty_started = "Jetty started";
    public static final String jetty_starting = "Jetty starting";
    public static final String jetty_stopped = "Jetty stopped";
    public static final String jetty_stopping = "Jetty stopping";
    /**
     * The field name is kept as spelled. Renaming it would break every reference to it.
     */
    public static final String load_faild = "Picture download failed, please click here for details!";
    public static final String loading = "Loading ... ";
    public static final String manage_jetty = "Manage Jetty";
    public static final String memery_status = "Memory usage:";
    public static final String menu_settings = "Settings";
    public static final String message_cancle_button = "取&#160;&#160;消";
    public static final String message_sure_button = "确&#160;&#160;认";
    public static final String my_location = "My location";
    public static final String network_alert = "Network outages, whether to enter the one-way live TV?";
    public static final String no = "No";
    /**
     * no_ch and yes_ch are lower case, while no and yes are capitalized. String.equals is
     * case-sensitive, so "yes".equals(yes) is false.
     */
    public static final String no_ch = "no";
    public static final String non_ssl_category = "HTTP Connector";
    public static final String notify_title = "Present a new version can be upgraded, whether to upgrade to the new version?";
    public static final String out_net_reachable = "External network reachability:";
    public static final String overwrite = "Replace existing file?";
    /**
     * A String, not an int, and different from pref_port_value; callers need Integer.parseInt to
     * get 9999 as a number.
     */
    public static final String port = "9999";
    public static final String pref_console_pwd = "Console Password";
    /**
     * Each preference follows the same pattern: a *_key string used as the stored name, a *_title
     * caption, and a *_value default. Changing a key makes any value stored under the old key
     * unreachable by the new name.
     */
    public static final String pref_console_pwd_key = "com.mstar.iptv.jetty.pref.pwd";
    public static final String pref_console_pwd_title = "Edit Console Password";
    public static final String pref_console_pwd_value = "admin";
    public static final String pref_keymgr_pwd = "KeyStoreManager Password";
    public static final String pref_keymgr_pwd_key = "com.mstar.iptv.jetty.pref.keymgr.pwd";
    public static final String pref_keymgr_pwd_title = "Edit KeystoreManager Password";
    /**
     * The value is kept exactly as written. Nothing in this class transforms it, so whatever reads
     * it must accept this exact form.
     */
    public static final String pref_keymgr_pwd_value = "OBF:1u2u1wml1z7s1z7a1wnl1u2g";
    public static final String pref_keystore_file = "Keystore Filename";
    public static final String pref_keystore_file_key = "com.mstar.iptv.jetty.pref.keystore.file";
    public static final String pref_keystore_file_title = "Edit Keystore Filename";
    /**
     * Same path as pref_truststore_file_value, so both settings point at one file unless one of
     * them is changed.
     */
    public static final String pref_keystore_file_value = "/sdcard/jetty/etc/keystore";
    public static final String pref_keystore_pwd = "Keystore Password";
    public static final String pref_keystore_pwd_key = "com.mstar.iptv.jetty.pref.keystore.pwd";
    public static final String pref_keystore_pwd_title = "Edit Password";
    /**
     * Same text as pref_truststore_pwd_value. Editing one does not update the other.
     */
    public static final String pref_keystore_pwd_value = "OBF:1vny1zlo1x8e1vnw1vn61x8g1zlu1vn4";
    public static final String pref_nio_key = "com.mstar.iptv.jetty.pref_nio";
    public static final String pref_nio_title = "Use NIO";
    /**
     * Boolean settings are stored as text. Boolean.parseBoolean("true") yields true, while any
     * other text, including null, yields false.
     */
    public static final String pref_nio_value = "true";
    public static final String pref_port = "Port";
    public static final String pref_port_key = "com.mstar.iptv.jetty.pref.port";
    public static final String pref_port_title = "Edit Port";
    /**
     * Numeric defaults are text too: Integer.parseInt("8080") gives 8080. Text that is not a
     * number makes parseInt throw NumberFormatException.
     */
    public static final String pref_port_value = "8080";
    public static final String pref_ssl_key = "com.mstar.iptv.jetty.pref_ssl";
    public static final String pref_ssl_nio_key = "com.mstar.iptv.jetty.pref_ssl_nio";
    public static final String pref_ssl_nio_value = "true";
    /**
     * pref_ssl_port and pref_ssl_port_title have the same text as pref_port and pref_port_title,
     * so only the keys tell the HTTP and HTTPS port entries apart.
     */
    public static final String pref_ssl_port = "Port";
    public static final String pref_ssl_port_key = "com.mstar.iptv.jetty.pref.sslport";
    public static final String pref_ssl_port_title = "Edit Port";
    public static final String pref_ssl_port_value = "8443";
    public static final String pref_ssl_title = "Use SSL";
    /**
     * Set to "false", while pref_nio_value and pref_ssl_nio_value are "true". A reader using
     * parseBoolean on these defaults gets SSL off and NIO on.
     */
    public static final String pref_ssl_value = "false";
    public static final String pref_truststore_file = "Truststore Filename";
    public static final String pref_truststore_file_key = "com.mstar.iptv.jetty.pref.truststore.file";
    public static final String pref_truststore_file_title = "Edit Truststore Filename";
    public static final String pref_truststore_file_value = "/sdcard/jetty/etc/keystore";
    public static final String pref_truststore_pwd = "Truststore Password";
    public static final String pref_truststore_pwd_key = "com.mstar.iptv.jetty.pref.truststore.pwd";
    public static final String pref_truststore_pwd_title = "Edit Truststore Password";
    public static final String pref_truststore_pwd_value = "OBF:1vny1zlo1x8e1vnw1vn61x8g1zlu1vn4";
    /**
     * Same text as no_ch, and reachable_yes matches yes_ch. Comparisons by value treat each pair
     * as equal.
     */
    public static final String reachable_no = "no";
    public static final String reachable_yes = "yes";
    public static final String retry = "Retry";
    public static final String screen_locking = "Terminal Locking";
    public static final String screen_setting_start = "System Settings";
    /**
     * The sd_media_* messages mix HTML tags with \n line breaks. Outside an HTML-aware view, tags
     * such as <b> and <u> appear as plain text.
     */
    public static final String sd_media_bad_removal = "<b>MEDIA_BAD_REMOVAL</b>\n\nMedia is not present, and the Android OS reports that it was removed unsafely.\nPlease replace media, let Android check it, and try again.";
    public static final String sd_media_checking = "<b>MEDIA_CHECKING</b>\n\nMedia is present, but is being disk-checked by the OS.\nPlease wait a few minutes for this process to finish and try again.";
    public static final String sd_media_mounted_read_only = "<b>MEDIA_MOUNTED_READ_ONLY</b>\n\nMedia is present, and mounted, but is read-only.\nJetty requires a filesystem that it can write to.\n\nPlease correct and try again.";
    public static final String sd_media_nofs = "<b>MEDIA_NOFS</b>\n\nMedia is present, but is blank or is using a filesystem type that is unsupported by the Android OS.";
    public static final String sd_media_removed = "<b>MEDIA_REMOVED</b>\n\nPlease replace the SD Card and try again.";
    public static final String sd_media_shared = "<b>MEDIA_SHARED</b>\n\nMedia is present, but is unavailable to Jetty as it is currently involved in USB mass storage file sharing with a desktop.\nComplete your USB mass storage sharing and try again.";
    public static final String sd_media_unmountable = "<b>MEDIA_UNMOUNTABLE</b>\n\nMedia is present, but the Android OS cannot mount it.\nThis typically happens if the filesystem or media is bad or corrupted.\nReplace media and try again.";
    /**
     * &gt; is literal here as well; it becomes ">" only after HTML parsing.
     */
    public static final String sd_media_unmounted = "<b>MEDIA_UNMOUNTED</b>\n\nMedia is present, but not mounted.\nSee your System Settings &gt; SD Card screen for mounting instructions.";
    public static final String sd_not_available = "SD Not (yet) Available";
    /**
     * The only format template here: it takes one argument, so String.format(sd_unknown, "state")
     * puts "state" inside the <u> tags. Showing it without formatting leaves %s visible.
     */
    public static final String sd_unknown = "<b>UNHANDLED ERROR</b>\n\nMedia state cannot be determined.\nState being reported by Android is <u>%s</u>";
    public static final String ssl_category = "HTTPS Connector";
    public static final String start_diagnostics = "Start Diagnostics";
    public static final String start_download = "Download";
    public static final String start_jetty = "Start Jetty";
    public static final String stop_jetty = "Stop Jetty";
    public static final String success = "Success.";
    /**
     * The field name is kept as spelled; callers reference it under this exact name.
     */
    public static final String upgrad = "Upgrade";
    public static final String url = "URL";
    public static final String webapp_exists = "Already Exists";
    public static final String yes = "Yes";
    /**
     * Lower-case partner of yes. Code that compares with equalsIgnoreCase cannot tell the two
     * apart.
     */
    public static final String yes_ch = "yes";
}
