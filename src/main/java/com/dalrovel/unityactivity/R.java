package com.dalrovel.unityactivity;

public final class R {

    private R() {
    }

    public static final class style {
        public static final int UnityNoTheme = 2131624234;
        public static final int UnityThemeSelector = 2131624235;

        private style() {
        }
    }

    public static final class string {
        public static final int RSA1 = 2131558400;
        public static final int RSA2 = 2131558401;
        public static final int RSA3 = 2131558402;
        public static final int RSA4 = 2131558403;
        public static final int aihelp_appid = 2131558450;
        public static final int aihelp_appkey = 2131558451;
        public static final int aihelp_appname = 2131558452;
        public static final int aihelp_domain = 2131558453;
        public static final int appflyer_debug = 2131558455;
        public static final int appflyer_devkey = 2131558456;
        public static final int com_crashlytics_android_build_id = 2131558458;
        public static final int default_web_client_id = 2131558500;
        public static final int facebook_app_id = 2131558501;
        public static final int fb_contentProvider = 2131558502;
        public static final int fb_login_protocol_scheme = 2131558503;
        public static final int firebase_database_url = 2131558505;
        public static final int gcm_defaultSenderId = 2131558507;
        public static final int google_ads_scheme = 2131558508;
        public static final int google_api_key = 2131558509;
        public static final int google_app_id = 2131558510;
        public static final int google_crash_reporting_api_key = 2131558511;
        public static final int google_storage_bucket = 2131558512;
        public static final int line_channel_id = 2131558516;
        public static final int project_id = 2131558550;
        public static final int screen_orientation = 2131558559;
        public static final int twitter_key = 2131558568;
        public static final int twitter_secret = 2131558569;
        public static final int xldebug = 2131558664;
        public static final int xlfloatball_twitter = 2131558665;
        public static final int xlhide_agree_layout = 2131558666;
        public static final int xlhide_apple_login = 2131558667;
        public static final int xlhide_fast_binding = 2131558668;
        public static final int xlhide_fast_login = 2131558669;
        public static final int xlhide_fast_logout = 2131558670;
        public static final int xlhide_fb_login = 2131558671;
        public static final int xlhide_gp_login = 2131558672;
        public static final int xlhide_line_login = 2131558673;
        public static final int xlhide_register_login = 2131558674;
        public static final int xlhide_twitter_login = 2131558675;
        public static final int xllog_url = 2131558676;
        public static final int xlogin_appid = 2131558677;
        public static final int xlogin_channel = 2131558678;
        public static final int xlogin_secretkey = 2131558679;
        public static final int xlogin_url = 2131558680;
        public static final int xlpay = 2131558681;
        public static final int xlpaycheck_mode = 2131558682;
        public static final int xlpermissions_enable = 2131558683;
        public static final int xlpush_small_icon_color = 2131558684;
        public static final int xltrans_url = 2131558685;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_background = 2131492865;
        public static final int ic_launcher_foreground = 2131492866;
        public static final int ic_launcher_round = 2131492867;

        private mipmap() {
        }
    }

    public static final class integer {
        public static final int xlfloatball_aihelp = 2131296262;
        public static final int xlfloatball_anim = 2131296263;
        public static final int xllogin_subview = 2131296264;
        public static final int xlplayvideo_anim = 2131296265;
        public static final int xlplayvideo_aspect = 2131296266;

        private integer() {
        }
    }

    public static final class array {
        public static final int xlpermissions_array = 2130837505;

        private array() {
        }
    }
}
