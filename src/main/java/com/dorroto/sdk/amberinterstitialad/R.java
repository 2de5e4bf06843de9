package com.dorroto.sdk.amberinterstitialad;

public final class R {
    public static final class styleable {
        public static final int[] AdsAttrs = { 2130771999, 2130772000, 2130772001 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 2130772021, 2130772022, 2130772023 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
    
    public static final class style {
        public static final int Theme_IAPTheme = 2131296492;
    }
    
    public static final class string {
        public static final int accept = 2131165513;
        public static final int amber_ad_sdk_facebook_intertitial_ad_id=0x7f07014c;
		public static final int amber_ad_sdk_facebook_native_ecpm_id=0x7f07014d;
        public static final int amber_ad_sdk_facebook_native_fill_id=0x7f07014e;
		public static final int amber_ad_sdk_google_intertitial_ad_id=0x7f07014f;
        public static final int app_name = 2131165398;
        public static final int common_google_play_services_unknown_issue=0x7f070024;
        public static final int create_calendar_message = 2131165538;
        public static final int create_calendar_title = 2131165539;
        public static final int decline = 2131165540;
        public static final int store_picture_message = 2131165557;
        public static final int store_picture_title = 2131165558;
    }
    
    public static final class integer {
        public static final int amber_ad_sdk_pingstart_app_id=0x7f0b0003;
        public static final int amber_ad_sdk_pingstart_slot_id=0x7f0b0004;
        public static final int google_play_services_version = 2131427335;
    }
    
    public static final class id {
        public static final int adjust_height = 2131558427;
        public static final int adjust_width = 2131558428;
        public static final int none = 2131558414;
    }
    
    public static final class attr {
        public static final int adSize = 2130771999;
        public static final int adSizes = 2130772000;
        public static final int adUnitId = 2130772001;
        public static final int circleCrop = 2130772023;
        public static final int imageAspectRatio = 2130772022;
        public static final int imageAspectRatioAdjust = 2130772021;
    }
}
