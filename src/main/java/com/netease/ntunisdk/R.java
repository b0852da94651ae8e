package com.netease.ntunisdk;

/**
 *  Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int tw__accelerate_cubic=0x7f0e0000;
        public static final int tw__slide_out=0x7f0e0001;
    }
    public static final class attr {
        public static final int contentDescriptionOff=0x7f0a001f;
        public static final int contentDescriptionOn=0x7f0a0020;
        public static final int layoutManager=0x7f0a0000;
        public static final int reverseLayout=0x7f0a0001;
        public static final int spanCount=0x7f0a0002;
        public static final int stackFromEnd=0x7f0a0003;
        public static final int state_toggled_on=0x7f0a0021;
        public static final int toggleOnClick=0x7f0a0022;
        public static final int tw__action_color=0x7f0a0023;
        public static final int tw__action_highlight_color=0x7f0a0024;
        public static final int tw__container_bg_color=0x7f0a0025;
        public static final int tw__frame_layout_aspect_ratio=0x7f0a0026;
        public static final int tw__frame_layout_dimension_to_adjust=0x7f0a0027;
        public static final int tw__primary_text_color=0x7f0a0028;
        public static final int tw__tweet_actions_enabled=0x7f0a0029;
        public static final int tw__tweet_id=0x7f0a002a;
        public static final int tw__twitter_logo=0x7f0a002b;
    }
    public static final class bool {
        public static final int unisdk_common_isTablet=0x7f010000;
    }
    public static final class color {
        public static final int unisdk_protocol_color_dark_green=0x7f020000;
        public static final int unisdk_protocol_color_dark_red=0x7f020001;
        public static final int unisdk_protocol_color_light_green=0x7f020002;
        public static final int unisdk_protocol_color_light_red=0x7f020003;
        public static final int unisdk_protocol_color_white=0x7f020004;
    }
    public static final class dimen {
        public static final int unisdk_protocol_view_bottom_height=0x7f030000;
        public static final int unisdk_protocol_view_btn_width=0x7f030001;
        public static final int unisdk_protocol_view_top_height=0x7f030002;
    }
    public static final class drawable {
        public static final int unisdk_protocol_green_btn_selector=0x7f040001;
        public static final int unisdk_protocol_left=0x7f040002;
        public static final int unisdk_protocol_left_white=0x7f040003;
        public static final int unisdk_protocol_line=0x7f040004;
        public static final int unisdk_protocol_logo=0x7f040005;
        public static final int unisdk_protocol_logo_long=0x7f040007;
        public static final int unisdk_protocol_red_btn_selector=0x7f040008;
        public static final int unisdk_protocol_right=0x7f040009;
        public static final int unisdk_protocol_right_white=0x7f04000a;
        public static final int unisdk_webview_close=0x7f04000b;
    }
    public static final class id {
        public static final int progressBar1=0x7f050000;
        public static final int protocol_agree_tv=0x7f050001;
        public static final int protocol_center_layout=0x7f050002;
        public static final int unisdk_protocol_accept_btn=0x7f050003;
        public static final int unisdk_protocol_accept_ll=0x7f050004;
        public static final int unisdk_protocol_botttom_layout=0x7f050005;
        public static final int unisdk_protocol_confirm_btn=0x7f050006;
        public static final int unisdk_protocol_confirm_ll=0x7f050007;
        public static final int unisdk_protocol_left_btn=0x7f050008;
        public static final int unisdk_protocol_logo_iv=0x7f050009;
        public static final int unisdk_protocol_page_tv=0x7f05000a;
        public static final int unisdk_protocol_reject_btn=0x7f05000b;
        public static final int unisdk_protocol_reject_ll=0x7f05000c;
        public static final int unisdk_protocol_right_btn=0x7f05000d;
        public static final int unisdk_protocol_title_tv=0x7f05000e;
        public static final int unisdk_protocol_top_layout=0x7f05000f;
        public static final int unisdk_protocol_tv=0x7f050010;
    }
    public static final class integer {
        public static final int abc_config_activityDefaultDur=0x7f0b0003;
        public static final int abc_config_activityShortDur=0x7f0b0004;
        public static final int cancel_button_image_alpha=0x7f0b0005;
        public static final int status_bar_notification_info_maxnum=0x7f0b0002;
    }
    public static final class layout {
        public static final int unisdk_protocol_view=0x7f060000;
        public static final int unisdk_webview_progressdialog=0x7f060001;
    }
    public static final class plurals {
        public static final int tw__time_hours=0x7f0f0000;
        public static final int tw__time_mins=0x7f0f0001;
        public static final int tw__time_secs=0x7f0f0002;
    }
    public static final class string {
        public static final int google_sc_app_id=0x7f080097;
        public static final int google_web_app_client_id=0x7f080098;
        public static final int unisdk_protocol_accept=0x7f080002;
        public static final int unisdk_protocol_confirm=0x7f080003;
        public static final int unisdk_protocol_reject=0x7f080004;
        public static final int unisdk_protocol_title=0x7f080005;
    }
    public static final class style {
        public static final int unisdk_protocol_dialog=0x7f090004;
        public static final int unisdk_webview_dialog=0x7f090005;
    }
    public static final class styleable {
        public static final int[] AspectRatioFrameLayout=new int[]{
            0x7f0a0026, 0x7f0a0027
        };
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#tw__frame_layout_aspect_ratio}
           attribute's value can be found in the {@link #AspectRatioFrameLayout} array.


           @attr name com.netease.ntunisdk:tw__frame_layout_aspect_ratio
        */
        public static final int AspectRatioFrameLayout_tw__frame_layout_aspect_ratio=0;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#tw__frame_layout_dimension_to_adjust}
           attribute's value can be found in the {@link #AspectRatioFrameLayout} array.


           @attr name com.netease.ntunisdk:tw__frame_layout_dimension_to_adjust
        */
        public static final int AspectRatioFrameLayout_tw__frame_layout_dimension_to_adjust=1;
        public static final int[] RecyclerView=new int[]{
            0x010100c4, 0x7f0a0000, 0x7f0a0001, 0x7f0a0002,
            0x7f0a0003
        };
        /**
           <p>This symbol is the offset where the {@link android.R.attr#orientation}
           attribute's value can be found in the {@link #RecyclerView} array.


           @attr name android:orientation
        */
        public static final int RecyclerView_android_orientation=0;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#layoutManager}
           attribute's value can be found in the {@link #RecyclerView} array.


           @attr name com.netease.ntunisdk:layoutManager
        */
        public static final int RecyclerView_layoutManager=1;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#reverseLayout}
           attribute's value can be found in the {@link #RecyclerView} array.


           @attr name com.netease.ntunisdk:reverseLayout
        */
        public static final int RecyclerView_reverseLayout=2;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#spanCount}
           attribute's value can be found in the {@link #RecyclerView} array.


           @attr name com.netease.ntunisdk:spanCount
        */
        public static final int RecyclerView_spanCount=3;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#stackFromEnd}
           attribute's value can be found in the {@link #RecyclerView} array.


           @attr name com.netease.ntunisdk:stackFromEnd
        */
        public static final int RecyclerView_stackFromEnd=4;
        public static final int[] ToggleImageButton=new int[]{
            0x7f0a001f, 0x7f0a0020, 0x7f0a0021, 0x7f0a0022
        };
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#contentDescriptionOff}
           attribute's value can be found in the {@link #ToggleImageButton} array.


           @attr name com.netease.ntunisdk:contentDescriptionOff
        */
        public static final int ToggleImageButton_contentDescriptionOff=0;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#contentDescriptionOn}
           attribute's value can be found in the {@link #ToggleImageButton} array.


           @attr name com.netease.ntunisdk:contentDescriptionOn
        */
        public static final int ToggleImageButton_contentDescriptionOn=1;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#state_toggled_on}
           attribute's value can be found in the {@link #ToggleImageButton} array.


           @attr name com.netease.ntunisdk:state_toggled_on
        */
        public static final int ToggleImageButton_state_toggled_on=2;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#toggleOnClick}
           attribute's value can be found in the {@link #ToggleImageButton} array.


           @attr name com.netease.ntunisdk:toggleOnClick
        */
        public static final int ToggleImageButton_toggleOnClick=3;
        public static final int[] tw__TweetView=new int[]{
            0x7f0a0023, 0x7f0a0024, 0x7f0a0025, 0x7f0a0028,
            0x7f0a0029, 0x7f0a002a
        };
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#tw__action_color}
           attribute's value can be found in the {@link #tw__TweetView} array.


           @attr name com.netease.ntunisdk:tw__action_color
        */
        public static final int tw__TweetView_tw__action_color=0;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#tw__action_highlight_color}
           attribute's value can be found in the {@link #tw__TweetView} array.


           @attr name com.netease.ntunisdk:tw__action_highlight_color
        */
        public static final int tw__TweetView_tw__action_highlight_color=1;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#tw__container_bg_color}
           attribute's value can be found in the {@link #tw__TweetView} array.


           @attr name com.netease.ntunisdk:tw__container_bg_color
        */
        public static final int tw__TweetView_tw__container_bg_color=2;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#tw__primary_text_color}
           attribute's value can be found in the {@link #tw__TweetView} array.


           @attr name com.netease.ntunisdk:tw__primary_text_color
        */
        public static final int tw__TweetView_tw__primary_text_color=3;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#tw__tweet_actions_enabled}
           attribute's value can be found in the {@link #tw__TweetView} array.


           @attr name com.netease.ntunisdk:tw__tweet_actions_enabled
        */
        public static final int tw__TweetView_tw__tweet_actions_enabled=4;
        /**
           <p>This symbol is the offset where the {@link com.netease.ntunisdk.R.attr#tw__tweet_id}
           attribute's value can be found in the {@link #tw__TweetView} array.


           @attr name com.netease.ntunisdk:tw__tweet_id
        */
        public static final int tw__TweetView_tw__tweet_id=5;
    }
    public static final class xml {
        public static final int share_twitter_file_paths=0x7f0c0002;
    }
}
