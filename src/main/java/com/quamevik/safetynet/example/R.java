package com.quamevik.safetynet.example;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int buttonSize = 0x7f04004d;
        public static final int circleCrop = 0x7f04005b;
        public static final int colorScheme = 0x7f04006c;
        public static final int imageAspectRatio = 0x7f0400c4;
        public static final int imageAspectRatioAdjust = 0x7f0400c5;
        public static final int scopeUris = 0x7f040115;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f060068;
        public static final int common_google_signin_btn_text_dark_default = 0x7f060069;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f06006a;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f06006b;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f06006c;
        public static final int common_google_signin_btn_text_light = 0x7f06006d;
        public static final int common_google_signin_btn_text_light_default = 0x7f06006e;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f06006f;
        public static final int common_google_signin_btn_text_light_focused = 0x7f060070;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f060071;
        public static final int common_google_signin_btn_tint = 0x7f060072;

        private color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f0800c4;
        public static final int common_google_signin_btn_icon_dark = 0x7f0800c5;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800c6;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800c7;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800c8;
        public static final int common_google_signin_btn_icon_disabled = 0x7f0800c9;
        public static final int common_google_signin_btn_icon_light = 0x7f0800ca;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0800cb;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0800cc;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800cd;
        public static final int common_google_signin_btn_text_dark = 0x7f0800ce;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0800cf;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0800d0;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800d1;
        public static final int common_google_signin_btn_text_disabled = 0x7f0800d2;
        public static final int common_google_signin_btn_text_light = 0x7f0800d3;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0800d4;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0800d5;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800d6;
        public static final int googleg_disabled_color_18 = 0x7f080191;
        public static final int googleg_standard_color_18 = 0x7f080192;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 0x7f090073;
        public static final int adjust_width = 0x7f090074;
        public static final int auto = 0x7f0900ab;
        public static final int dark = 0x7f090171;
        public static final int icon_only = 0x7f090300;
        public static final int light = 0x7f090370;
        public static final int none = 0x7f0903ed;
        public static final int standard = 0x7f0905c8;
        public static final int wide = 0x7f090696;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0a000a;

        private integer() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f0f00d9;
        public static final int common_google_play_services_enable_text = 0x7f0f00da;
        public static final int common_google_play_services_enable_title = 0x7f0f00db;
        public static final int common_google_play_services_install_button = 0x7f0f00dc;
        public static final int common_google_play_services_install_text = 0x7f0f00dd;
        public static final int common_google_play_services_install_title = 0x7f0f00de;
        public static final int common_google_play_services_notification_ticker = 0x7f0f00e0;
        public static final int common_google_play_services_unknown_issue = 0x7f0f00e1;
        public static final int common_google_play_services_unsupported_text = 0x7f0f00e2;
        public static final int common_google_play_services_update_button = 0x7f0f00e3;
        public static final int common_google_play_services_update_text = 0x7f0f00e4;
        public static final int common_google_play_services_update_title = 0x7f0f00e5;
        public static final int common_google_play_services_updating_text = 0x7f0f00e6;
        public static final int common_google_play_services_wear_update_text = 0x7f0f00e7;
        public static final int common_open_on_phone = 0x7f0f00e8;
        public static final int common_signin_button_text = 0x7f0f00e9;
        public static final int common_signin_button_text_long = 0x7f0f00ea;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {0x7f04005b, 0x7f0400c4, 0x7f0400c5};
        public static final int LoadingImageView_circleCrop = 0x00000000;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;
        public static final int[] SignInButton = {0x7f04004d, 0x7f04006c, 0x7f040115};
        public static final int SignInButton_buttonSize = 0x00000000;
        public static final int SignInButton_colorScheme = 0x00000001;
        public static final int SignInButton_scopeUris = 0x00000002;

        private styleable() {
        }
    }
}
