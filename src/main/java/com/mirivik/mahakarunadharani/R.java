package com.mirivik.mahakarunadharani;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int dharani=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int actualiser=0x7f020000;
        public static final int background=0x7f020001;
        public static final int ic_about=0x7f020002;
        public static final int ic_ad=0x7f020003;
        public static final int ic_backlight=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int ic_music=0x7f020006;
    }
    public static final class id {
        public static final int aboutItem=0x7f070009;
        public static final int backlightItem=0x7f070000;
        public static final int group1=0x7f070001;
        public static final int group2=0x7f070005;
        public static final int keepScreenOffItem=0x7f070002;
        public static final int keepScreenOnItem=0x7f070003;
        public static final int musicItem=0x7f070004;
        public static final int musicKeepOnItem=0x7f070008;
        public static final int musicOffItem=0x7f070007;
        public static final int musicOnItem=0x7f070006;
    }
    public static final class menu {
        public static final int options_menu=0x7f060000;
    }
    public static final class raw {
        public static final int dharani=0x7f030000;
    }
    public static final class string {
        public static final int aboutItem=0x7f04000b;
        public static final int aboutPage=0x7f04000e;
        public static final int adItem=0x7f04000a;
        public static final int app_name=0x7f040000;
        public static final int backlightItem=0x7f040003;
        public static final int cover_file=0x7f040001;
        public static final int dontShowAgain=0x7f04000d;
        public static final int introduction=0x7f04000f;
        public static final int keepScreenOffItem=0x7f040004;
        public static final int keepScreenOnItem=0x7f040005;
        public static final int menuAboutLink=0x7f040010;
        public static final int musicItem=0x7f040006;
        public static final int musicKeepOnItem=0x7f040009;
        public static final int musicOffItem=0x7f040008;
        public static final int musicOnItem=0x7f040007;
        public static final int okButton=0x7f04000c;
        public static final int syncPrompt=0x7f040002;
    }
}
