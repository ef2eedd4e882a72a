package com.solrirel.common.securedsharedpreferences;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020085;
    }
    public static final class id {
        public static final int action_settings=0x7f0d016b;
        public static final int decode_values=0x7f0d0024;
        public static final int edit_key=0x7f0d001f;
        public static final int edit_value=0x7f0d0020;
        public static final int key=0x7f0d0021;
        public static final int set_values=0x7f0d0023;
        public static final int value=0x7f0d0022;
    }
    public static final class layout {
        public static final int activity_main=0x7f030001;
    }
    public static final class menu {
        public static final int main=0x7f0c0001;
    }
    public static final class string {
        public static final int action_settings=0x7f07003f;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070040;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
