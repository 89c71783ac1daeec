package com.ixralio.app;

public final class R {

    private R() {}

    public static final class layout {
        private layout() {}
        public static int activity_login = 0x7f0b001d;
        public static int activity_main = 0x7f0b001e;
        public static int activity_stats = 0x7f0b0020;
        public static int activity_add_record = 0x7f0b001c;
        public static int activity_profile = 0x7f0b001f;
    }

    public static final class id {
        private id() {}
        public static int nav_bill = 0x7f080078;
        public static int nav_stats = 0x7f08007a;
        public static int nav_add = 0x7f080077;
        public static int nav_me = 0x7f080079;
        public static int tv_title = 0x7f0800d2;
        public static int tv_expense = 0x7f0800ca;
        public static int tv_income = 0x7f0800cc;
        public static int tv_sub = 0x7f0800cf;
        public static int tv_empty = 0x7f0800c8;
        public static int tv_total = 0x7f0800d3;
        public static int donut = 0x7f080055;
        public static int legend = 0x7f08006c;
        public static int budget_track = 0x7f080046;
        public static int budget_bar = 0x7f080045;
        public static int tab_expense = 0x7f0800a8;
        public static int tab_income = 0x7f0800a9;
        public static int grid_cat = 0x7f080060;
        public static int grid_key = 0x7f080061;
        public static int tv_amount = 0x7f0800c2;
        public static int tv_account = 0x7f0800c1;
        public static int tv_date = 0x7f0800c7;
        public static int et_note = 0x7f08005a;
        public static int btn_submit = 0x7f080044;
        public static int btn_cancel = 0x7f080042;
        public static int tv_nick = 0x7f0800ce;
        public static int list_rank = 0x7f080072;
        public static int list_items = 0x7f080071;
        public static int btn_logout = 0x7f080043;
        public static int et_account = 0x7f080059;
        public static int et_password = 0x7f08005b;
        public static int tv_switch = 0x7f0800d0;
        public static int tv_hero_label = 0x7f0800cb;
        public static int tv_balance = 0x7f0800c4;
        public static int tv_count = 0x7f0800c6;
        public static int tv_sync_state = 0x7f0800d1;
        public static int tv_month = 0x7f0800cd;
        public static int tv_budget_hint = 0x7f0800c5;
        public static int list_records = 0x7f080073;
        public static int bar = 0x7f08003e;
        public static int tv_avatar = 0x7f0800c3;
        public static int tv_error = 0x7f0800c9;
        public static int tv_version = 0x7f0800d4;
        public static int qa_stats = 0x7f080088;
        public static int qa_budget = 0x7f080087;
        public static int qa_add = 0x7f080086;
        public static int ring = 0x7f08008d;
    }

    public static final class string {
        private string() {}
        public static int tab_bill = 0x7f0c0029;
        public static int tab_stats = 0x7f0c002b;
        public static int tab_add = 0x7f0c0028;
        public static int tab_me = 0x7f0c002a;
        public static int app_name = 0x7f0c001c;
        public static int login = 0x7f0c0024;
        public static int register = 0x7f0c0025;
    }

    public static final class style {
        private style() {}
        public static int Theme_Ixralio = 0x7f0d010a;
    }

    public static final class color {
        private color() {}
        public static int primary = 0x7f05004a;
        public static int primary_dark = 0x7f05004c;
        public static int primary_2 = 0x7f05004b;
        public static int primary_light = 0x7f05004f;
        public static int white = 0x7f050069;
        public static int white_70 = 0x7f05006b;
        public static int white_25 = 0x7f05006a;
        public static int bg = 0x7f050021;
        public static int card = 0x7f05002c;
        public static int text = 0x7f050064;
        public static int text_sub = 0x7f050065;
        public static int muted = 0x7f050047;
        public static int expense = 0x7f050035;
        public static int income = 0x7f05003a;
        public static int warn = 0x7f050068;
        public static int soft_green = 0x7f05005c;
        public static int soft_orange = 0x7f05005d;
        public static int chip_on = 0x7f05002d;
        public static int divider = 0x7f050032;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_login = 0x7f07005e;
        public static int bg_hero = 0x7f070058;
        public static int bg_card = 0x7f070054;
        public static int bg_avatar = 0x7f07004f;
        public static int bg_chip = 0x7f070055;
        public static int bg_chip_on = 0x7f070056;
        public static int bg_slider = 0x7f070068;
        public static int bg_bar_fill = 0x7f070050;
        public static int bg_bar_track = 0x7f070051;
        public static int bg_tabbar = 0x7f070069;
        public static int bg_fab = 0x7f070057;
        public static int bg_input = 0x7f07005c;
        public static int bg_rec = 0x7f070066;
        public static int bg_quick = 0x7f070065;
        public static int bg_login_card = 0x7f07005f;
        public static int bg_btn = 0x7f070053;
        public static int bg_mini = 0x7f070060;
        public static int bg_keypad = 0x7f07005d;
        public static int bg_segment = 0x7f070067;
        public static int bg_brand = 0x7f070052;
        public static int bg_icon_soft = 0x7f07005b;
        public static int bg_ic_orange = 0x7f07005a;
        public static int bg_ic_green = 0x7f070059;
        public static int bg_muted = 0x7f070061;
        public static int bg_pill = 0x7f070064;
        public static int bg_oval_light = 0x7f070062;
        public static int bg_oval_muted = 0x7f070063;
        public static int ic_launcher = 0x7f070078;
        public static int ic_tab_home = 0x7f07007a;
        public static int ic_tab_stats = 0x7f07007c;
        public static int ic_tab_me = 0x7f07007b;
        public static int ic_plus = 0x7f070079;
    }

    public static final class xml {
        private xml() {}
        public static int network_security_config = 0x7f0f0000;
    }
}
