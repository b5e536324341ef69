package com.nornedex.pp;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bank=0x7f020000;
        public static final int bank_d=0x7f020001;
        public static final int bank_n=0x7f020002;
        public static final int bank_x=0x7f020003;
        public static final int blue=0x7f020004;
        public static final int button=0x7f020005;
        public static final int close=0x7f020006;
        public static final int close_d=0x7f020007;
        public static final int close_n=0x7f020008;
        public static final int default_bank=0x7f020009;
        public static final int default_landscape=0x7f02000a;
        public static final int default_portrait=0x7f02000b;
        public static final int forum_d=0x7f02000c;
        public static final int forum_n=0x7f02000d;
        public static final int forward=0x7f02000e;
        public static final int forward_d=0x7f02000f;
        public static final int forward_n=0x7f020010;
        public static final int forward_x=0x7f020011;
        public static final int green=0x7f020012;
        public static final int ic_launcher=0x7f020013;
        public static final int icon=0x7f020014;
        public static final int red=0x7f020015;
        public static final int reload=0x7f020016;
        public static final int share_lable=0x7f020017;
        public static final int share_top_lable=0x7f020018;
        public static final int start_img=0x7f020019;
        public static final int updata=0x7f02001a;
        public static final int updata_d=0x7f02001b;
        public static final int updata_n=0x7f02001c;
    }
    public static final class id {
        public static final int background=0x7f050000;
        public static final int bank=0x7f050007;
        public static final int button=0x7f050002;
        public static final int close=0x7f050006;
        public static final int edit=0x7f050001;
        public static final int forward=0x7f050008;
        public static final int linearLayout1=0x7f050005;
        public static final int progress=0x7f050004;
        public static final int shareweb=0x7f05000a;
        public static final int surface=0x7f050003;
        public static final int updata=0x7f050009;
        public static final int video=0x7f05000b;
        public static final int web1=0x7f05000c;
    }
    public static final class layout {
        public static final int bankgrout_layout=0x7f030000;
        public static final int layout_launch=0x7f030001;
        public static final int main=0x7f030002;
        public static final int mediaplayer_2=0x7f030003;
        public static final int progress_dialog=0x7f030004;
        public static final int share=0x7f030005;
        public static final int videoview=0x7f030006;
        public static final int web=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
