package com.netease.unisdk.gmbridge5;

public final class R {
    public static final class array {
        public static final int uni_gm_img_pick_dlg_items=0x7f0d0000;
    }
    public static final class color {
        public static final int uni_gm_text_color=0x7f020041;
        public static final int uni_gm_text_focus_color=0x7f020042;
    }
    public static final class dimen {
        public static final int uni_gm_avloading_wh=0x7f0300b0;
        public static final int uni_gm_f_confirm_dialog_height=0x7f0300b1;
        public static final int uni_gm_f_confirm_dialog_width=0x7f0300b2;
        public static final int uni_gm_f_expand_item_line_height=0x7f0300b3;
        public static final int uni_gm_f_expand_item_line_width=0x7f0300b4;
        public static final int uni_gm_f_expand_item_margin=0x7f0300b5;
        public static final int uni_gm_top_bar_margin=0x7f0300b6;
    }
    public static final class drawable {
        public static final int uni_gm_c=0x7f0400db;
        public static final int uni_gm_c_p=0x7f0400dc;
        public static final int uni_gm_c_s=0x7f0400d5;
        public static final int uni_gm_f_alert_dialog_bg=0x7f0400dd;
        public static final int uni_gm_f_baoxiang=0x7f0400de;
        public static final int uni_gm_f_close=0x7f0400df;
        public static final int uni_gm_f_expand_bg=0x7f0400e0;
        public static final int uni_gm_f_icon=0x7f0400e1;
        public static final int uni_gm_f_icon_press=0x7f0400e2;
        public static final int uni_gm_f_jingling=0x7f0400e3;
        public static final int uni_gm_f_libao=0x7f0400e4;
        public static final int uni_gm_f_luntan=0x7f0400e5;
        public static final int uni_gm_f_red=0x7f0400e6;
        public static final int uni_gm_f_xiaoxi=0x7f0400e7;
        public static final int uni_gm_f_zhuanshu=0x7f0400e8;
        public static final int uni_gm_l_b=0x7f0400e9;
        public static final int uni_gm_l_b_p=0x7f0400ea;
        public static final int uni_gm_l_b_s=0x7f0400d6;
        public static final int uni_gm_l_q=0x7f0400eb;
        public static final int uni_gm_l_q_p=0x7f0400ec;
        public static final int uni_gm_l_q_s=0x7f0400d7;
        public static final int uni_gm_p_b=0x7f0400ed;
        public static final int uni_gm_p_b_p=0x7f0400ee;
        public static final int uni_gm_p_b_s=0x7f0400d8;
        public static final int uni_gm_p_q=0x7f0400ef;
        public static final int uni_gm_p_q_p=0x7f0400f0;
        public static final int uni_gm_p_q_s=0x7f0400d9;
        public static final int uni_gm_r=0x7f0400f1;
        public static final int uni_gm_r_p=0x7f0400f2;
        public static final int uni_gm_r_s=0x7f0400da;
    }
    public static final class id {
        public static final int bottom_layout=0x7f0500a6;
        public static final int cancel_tv=0x7f0500a7;
        public static final int confirm1_tv=0x7f0500a8;
        public static final int confirm2_tv=0x7f0500a9;
        public static final int content_view=0x7f0500aa;
        public static final int full_video=0x7f0500ab;
        public static final int icon_iv=0x7f0500ac;
        public static final int icon_red_iv=0x7f0500ad;
        public static final int loading=0x7f0500ae;
        public static final int r_back=0x7f0500af;
        public static final int r_close=0x7f0500b0;
        public static final int r_forward=0x7f0500b1;
        public static final int r_refresh=0x7f0500b2;
        public static final int right_navigation_bar=0x7f0500b3;
        public static final int sure_tv=0x7f0500b4;
        public static final int t_back=0x7f0500b5;
        public static final int t_close=0x7f0500b6;
        public static final int t_forward=0x7f0500b7;
        public static final int t_refresh=0x7f0500b8;
        public static final int top_navigation_bar=0x7f0500b9;
        public static final int web=0x7f0500ba;
    }
    public static final class layout {
        public static final int uni_gm_confirm_dialog=0x7f060026;
        public static final int uni_gm_float_view=0x7f060027;
        public static final int uni_gm_loading_dialog=0x7f060028;
        public static final int uni_gm_web_act=0x7f060029;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int camera_permission_cancel=0x7f080086;
        public static final int camera_permission_sure=0x7f080087;
        public static final int need_camera_permission=0x7f080088;
        public static final int permission_tip=0x7f080089;
        public static final int uni_gm_f_close=0x7f08008a;
        public static final int uni_gm_f_close_cancel=0x7f08008b;
        public static final int uni_gm_f_close_confirm1=0x7f08008c;
        public static final int uni_gm_f_close_confirm2=0x7f08008d;
        public static final int uni_gm_f_close_sure=0x7f08008e;
    }
    public static final class style {
        public static final int uni_gm_dialog=0x7f090027;
    }
    public static final class xml {
        public static final int gm_provider_paths=0x7f0c0001;
    }
}
