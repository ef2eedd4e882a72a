package com.obvorix.inapphelper_version3;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020084;
        public static final int ic_launcher=0x7f020085;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int billing_not_supported_message=0x7f070002;
        public static final int billing_not_supported_title=0x7f070001;
        public static final int buy=0x7f070008;
        public static final int cannot_connect_message=0x7f070004;
        public static final int cannot_connect_title=0x7f070003;
        public static final int edit_payload=0x7f07000a;
        public static final int edit_payload_accept=0x7f07000c;
        public static final int edit_payload_clear=0x7f07000d;
        public static final int edit_payload_title=0x7f07000b;
        public static final int help_url=0x7f070007;
        public static final int items_for_sale=0x7f07000e;
        public static final int items_you_own=0x7f07000f;
        public static final int learn_more=0x7f070006;
        public static final int recent_transactions=0x7f070010;
        public static final int restoring_transactions=0x7f070005;
        public static final int select_item=0x7f070009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int store_button_style=0x7f080002;
        public static final int store_cancel_style=0x7f080003;
    }
}
