package com.zaltevel.sdk;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837504;
    }

    public static final class id {
        public static final int btn_webview_back = 2131099649;
        public static final int btn_webview_close = 2131099652;
        public static final int btn_webview_forward = 2131099650;
        public static final int btn_webview_refresh = 2131099651;
        public static final int webView = 2131099648;
    }

    public static final class layout {
        public static final int ht_guide_webview_activity = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2130968576;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
    }
}
