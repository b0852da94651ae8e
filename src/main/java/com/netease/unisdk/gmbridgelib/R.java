package com.netease.unisdk.gmbridgelib;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static final int uni_gm_img_pick_dlg_items = 2131558400;
    }

    public static final class color {
        private color() {
        }

        public static final int uni_gm_text_color = 2130837569;
        public static final int uni_gm_text_focus_color = 2130837570;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int uni_gm_avloading_wh = 2130903216;
        public static final int uni_gm_f_confirm_dialog_height = 2130903217;
        public static final int uni_gm_f_confirm_dialog_width = 2130903218;
        public static final int uni_gm_f_expand_item_line_height = 2130903219;
        public static final int uni_gm_f_expand_item_line_width = 2130903220;
        public static final int uni_gm_f_expand_item_margin = 2130903221;
        public static final int uni_gm_top_bar_margin = 2130903222;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int uni_gm_c = 2130968795;
        public static final int uni_gm_c_p = 2130968796;
        public static final int uni_gm_c_s = 2130968789;
        public static final int uni_gm_f_alert_dialog_bg = 2130968797;
        public static final int uni_gm_f_baoxiang = 2130968798;
        public static final int uni_gm_f_close = 2130968799;
        public static final int uni_gm_f_expand_bg = 2130968800;
        public static final int uni_gm_f_icon = 2130968801;
        public static final int uni_gm_f_icon_press = 2130968802;
        public static final int uni_gm_f_jingling = 2130968803;
        public static final int uni_gm_f_libao = 2130968804;
        public static final int uni_gm_f_luntan = 2130968805;
        public static final int uni_gm_f_red = 2130968806;
        public static final int uni_gm_f_xiaoxi = 2130968807;
        public static final int uni_gm_f_zhuanshu = 2130968808;
        public static final int uni_gm_l_b = 2130968809;
        public static final int uni_gm_l_b_p = 2130968810;
        public static final int uni_gm_l_b_s = 2130968790;
        public static final int uni_gm_l_q = 2130968811;
        public static final int uni_gm_l_q_p = 2130968812;
        public static final int uni_gm_l_q_s = 2130968791;
        public static final int uni_gm_p_b = 2130968813;
        public static final int uni_gm_p_b_p = 2130968814;
        public static final int uni_gm_p_b_s = 2130968792;
        public static final int uni_gm_p_q = 2130968815;
        public static final int uni_gm_p_q_p = 2130968816;
        public static final int uni_gm_p_q_s = 2130968793;
        public static final int uni_gm_r = 2130968817;
        public static final int uni_gm_r_p = 2130968818;
        public static final int uni_gm_r_s = 2130968794;
    }

    public static final class id {
        private id() {
        }

        public static final int bottom_layout = 2131034278;
        public static final int cancel_tv = 2131034279;
        public static final int confirm1_tv = 2131034280;
        public static final int confirm2_tv = 2131034281;
        public static final int content_view = 2131034282;
        public static final int full_video = 2131034283;
        public static final int icon_iv = 2131034284;
        public static final int icon_red_iv = 2131034285;
        public static final int loading = 2131034286;
        public static final int r_back = 2131034287;
        public static final int r_close = 2131034288;
        public static final int r_forward = 2131034289;
        public static final int r_refresh = 2131034290;
        public static final int right_navigation_bar = 2131034291;
        public static final int sure_tv = 2131034292;
        public static final int t_back = 2131034293;
        public static final int t_close = 2131034294;
        public static final int t_forward = 2131034295;
        public static final int t_refresh = 2131034296;
        public static final int top_navigation_bar = 2131034297;
        public static final int web = 2131034298;
    }

    public static final class layout {
        private layout() {
        }

        public static final int uni_gm_confirm_dialog = 2131099686;
        public static final int uni_gm_float_view = 2131099687;
        public static final int uni_gm_loading_dialog = 2131099688;
        public static final int uni_gm_web_act = 2131099689;
    }

    public static final class string {
        private string() {
        }

        public static final int camera_permission_cancel = 2131230854;
        public static final int camera_permission_sure = 2131230855;
        public static final int need_camera_permission = 2131230856;
        public static final int permission_tip = 2131230857;
        public static final int uni_gm_f_close = 2131230858;
        public static final int uni_gm_f_close_cancel = 2131230859;
        public static final int uni_gm_f_close_confirm1 = 2131230860;
        public static final int uni_gm_f_close_confirm2 = 2131230861;
        public static final int uni_gm_f_close_sure = 2131230862;
    }

    public static final class style {
        private style() {
        }

        public static final int uni_gm_dialog = 2131296295;
    }

    public static final class xml {
        private xml() {
        }

        public static final int gm_provider_paths = 2131492865;
    }
}
