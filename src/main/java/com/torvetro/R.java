package com.torvetro;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int about_android=0x7f020000;
        public static final int control_begin_point=0x7f020001;
        public static final int control_bp_moveleft=0x7f020002;
        public static final int control_bp_moveright=0x7f020003;
        public static final int control_end_point=0x7f020004;
        public static final int control_ep_moveleft=0x7f020005;
        public static final int control_ep_moveright=0x7f020006;
        public static final int control_jumpback=0x7f020007;
        public static final int control_load=0x7f020008;
        public static final int control_pause=0x7f020009;
        public static final int control_play=0x7f02000a;
        public static final int control_stop=0x7f02000b;
        public static final int icon=0x7f02000c;
    }
    public static final class id {
        /** BP move left button
         */
        public static final int BPMoveLeft=0x7f07000b;
        /** BP move right button
         */
        public static final int BPMoveRight=0x7f07000c;
        /** displaying the begin point
         */
        public static final int BeginPointTime=0x7f07000d;
        /** EP move left button
         */
        public static final int EPMoveLeft=0x7f07000e;
        /** EP move right button
         */
        public static final int EPMoveRight=0x7f07000f;
        /** displaying the end point
         */
        public static final int EndPointTime=0x7f070010;
        public static final int ImageBeginPoint=0x7f070004;
        public static final int ImageEndPoint=0x7f070005;
        public static final int ImageJump=0x7f070003;
        public static final int ImageLoad=0x7f070006;
        public static final int ImagePause=0x7f070001;
        public static final int ImagePlay=0x7f070000;
        public static final int ImageStop=0x7f070002;
        public static final int SeekBar01=0x7f07000a;
        public static final int about=0x7f070019;
        /** Advertisement
         */
        public static final int ad=0x7f070009;
        public static final int help=0x7f070018;
        public static final int jumpBP=0x7f070014;
        public static final int open=0x7f070017;
        public static final int pause=0x7f070012;
        public static final int play=0x7f070011;
        public static final int setBP=0x7f070015;
        public static final int setEP=0x7f070016;
        public static final int stop=0x7f070013;
        public static final int textShower=0x7f070008;
        public static final int textShower1=0x7f070007;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int help=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class menu {
        public static final int option_menu=0x7f060000;
    }
    public static final class raw {
        public static final int welcome=0x7f040000;
    }
    public static final class string {
        public static final int about_appname=0x7f050017;
        public static final int about_contact_author=0x7f05001c;
        public static final int about_dialog_title=0x7f05000b;
        public static final int about_download=0x7f05001a;
        public static final int about_download_url=0x7f05001b;
        public static final int about_incentive_text=0x7f050019;
        public static final int about_version=0x7f050018;
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int help_dialog_title=0x7f05000a;
        public static final int help_jumpback=0x7f050013;
        public static final int help_load=0x7f050016;
        public static final int help_pause=0x7f050011;
        public static final int help_play=0x7f050010;
        public static final int help_set_beginpoint=0x7f050014;
        public static final int help_set_endpoint=0x7f050015;
        public static final int help_stop=0x7f050012;
        public static final int jumpBP=0x7f050004;
        public static final int menu=0x7f050008;
        public static final int menu_about=0x7f05000f;
        public static final int menu_help=0x7f05000e;
        public static final int open=0x7f050003;
        public static final int pause=0x7f050007;
        public static final int play=0x7f050002;
        public static final int save_mp3_promption=0x7f05000c;
        public static final int save_txt_promption=0x7f05000d;
        public static final int select_mp3_dialog_title=0x7f050009;
        public static final int setBP=0x7f050005;
        public static final int setEP=0x7f050006;
    }
    public static final class styleable {
        /** AdMob attributes
         */
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 
            0x7f010004
        };
        /** <p>This symbol is the offset where the {@link com.torvetro.R.attr#backgroundColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        /** <p>This symbol is the offset where the {@link com.torvetro.R.attr#keywords}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_keywords=3;
        /** <p>This symbol is the offset where the {@link com.torvetro.R.attr#primaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        /** <p>This symbol is the offset where the {@link com.torvetro.R.attr#refreshInterval}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        /** <p>This symbol is the offset where the {@link com.torvetro.R.attr#secondaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
    }
}
