package com.wellelor.wechatdemo;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int state_color = 0x7f040000;
        public static final int trans = 0x7f040001;
        public static final int white = 0x7f040002;
    }
    public static final class drawable {
        public static final int bg_toast=0x7f020000;
        public static final int home=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int login=0x7f020004;
        public static final int login_button=0x7f020005;
        public static final int send_music_thumb=0x7f020006;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class id {
        public static final int action_settings=0x7f09000c;
        public static final int bt_corfirm=0x7f090003;
        public static final int bt_submit_order=0x7f090002;
        public static final int home=0x7f090000;
        public static final int image=0x7f09000a;
        public static final int login=0x7f090001;
        public static final int login_btn=0x7f090006;
        public static final int pay_btn=0x7f090009;
        public static final int public_web_webview=0x7f09000b;
        public static final int share_to_circle=0x7f090008;
        public static final int share_to_friend=0x7f090007;
        public static final int token=0x7f090005;
        public static final int tv_prepay_id=0x7f090004;
    }
    public static final class layout {
        public static final int activity_home=0x7f030000;
        public static final int activity_login=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_pay=0x7f030003;
        public static final int pay_result=0x7f030004;
        public static final int public_web_com_hope_framework_pay=0x7f030005;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f070000;
        public static final int app_name=0x7f070001;
        public static final int hello_world=0x7f070002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
        public static final int activity_button=0x7f050002;
    }
}
