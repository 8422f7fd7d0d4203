package com.ixtafen.common;

public final class R {

    public static final class anim {
        public static final int ewc_overshot = 0x7f010010;
        public static final int ewc_zoom_in = 0x7f010011;

        private anim() {
        }
    }

    public static final class bool {
        public static final int land = 0x7f030004;

        private bool() {
        }
    }

    public static final class dimen {
        public static final int ewc_dialog_width = 0x7f05006f;
        public static final int ewc_facebook_height = 0x7f050070;
        public static final int ewc_instagram_height = 0x7f050071;
        public static final int ewc_youtube_height = 0x7f050072;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ewc_bg_dialog = 0x7f06009a;
        public static final int ewc_btn_ok = 0x7f06009b;
        public static final int ewc_ic_popup_smile = 0x7f06009c;

        private drawable() {
        }
    }

    public static final class fraction {
        public static final int ewc_width_percent = 0x7f070000;

        private fraction() {
        }
    }

    public static final class id {
        public static final int ewc_pp_accept = 0x7f08007e;
        public static final int ewc_pp_body = 0x7f08007f;
        public static final int ewc_pp_close = 0x7f080080;
        public static final int ewc_pp_footer = 0x7f080081;

        /**
         * 动画视图
         */
        public static final int animation_view = 0x7f08001f;

        private id() {
        }
    }

    public static final class layout {
        public static final int ewc_dialog_private_policy = 0x7f0a0048;
        public static final int ewc_dialog_private_policy2 = 0x7f0a0049;
        public static final int ewc_follow = 0x7f0a004a;

        private layout() {
        }
    }

    public static final class string {
        public static final int ewc_pp_body = 0x7f0d0044;
        public static final int ewc_pp_close = 0x7f0d0045;
        public static final int ewc_pp_footer = 0x7f0d0046;
        public static final int ewc_pp_ok2 = 0x7f0d0047;
        public static final int ewc_pp_option = 0x7f0d0048;
        public static final int ewc_pp_see = 0x7f0d0049;
        public static final int ewc_pp_welcome = 0x7f0d004a;

        private string() {
        }
    }

    public static final class style {
        public static final int EwcDialogAnimation = 0x7f0e00a0;
        public static final int EwcPrivateDialog = 0x7f0e00a1;

        private style() {
        }
    }
}
