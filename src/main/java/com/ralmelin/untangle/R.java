package com.ralmelin.untangle;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0a0003;
        public static int back = 0x7f0a0004;
        public static int back_home = 0x7f0a0005;
        public static int crossings_n = 0x7f0a000f;
        public static int daily_challenge = 0x7f0a0010;
        public static int daily_done_streak_n = 0x7f0a0011;
        public static int daily_solved = 0x7f0a0012;
        public static int daily_subtitle = 0x7f0a0013;
        public static int haptics = 0x7f0a0017;
        public static int haptics_desc = 0x7f0a0018;
        public static int hint = 0x7f0a0019;
        public static int level_n = 0x7f0a001c;
        public static int level_solved = 0x7f0a001d;
        public static int mode_classic = 0x7f0a0060;
        public static int mode_daily = 0x7f0a0061;
        public static int mode_zen = 0x7f0a0062;
        public static int moves_n = 0x7f0a0063;
        public static int new_puzzle = 0x7f0a0065;
        public static int next_level = 0x7f0a0066;
        public static int play = 0x7f0a0068;
        public static int restart = 0x7f0a006b;
        public static int settings = 0x7f0a006d;
        public static int sound = 0x7f0a006f;
        public static int sound_desc = 0x7f0a0070;
        public static int streak_n = 0x7f0a0075;
        public static int tagline = 0x7f0a0078;
        public static int theme = 0x7f0a007a;
        public static int total_solved_n = 0x7f0a007d;
        public static int zen_n = 0x7f0a007e;
        public static int zen_solved = 0x7f0a007f;
        public static int zen_subtitle = 0x7f0a0080;
        public static int zero_crossings = 0x7f0a0081;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_hint = 0x7f040009;
        public static int ic_launcher_background = 0x7f04000a;
        public static int ic_launcher_foreground = 0x7f04000b;
        public static int ic_launcher_monochrome = 0x7f04000c;
        public static int ic_splash_icon = 0x7f04000d;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;
    }

    public static final class color {
        private color() {}
        public static int accent_amber = 0x7f020000;
        public static int black = 0x7f020003;
        public static int deep_navy = 0x7f020006;
        public static int indigo = 0x7f020007;
        public static int node_core = 0x7f020008;
        public static int node_cyan = 0x7f020009;
        public static int white = 0x7f02000e;
    }

    public static final class style {
        private style() {}
        public static int Theme_Untangle = 0x7f0b0013;
        public static int Theme_Untangle_Starting = 0x7f0b0014;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class raw {
        private raw() {}
        public static int drop = 0x7f090000;
        public static int grab = 0x7f090001;
        public static int win = 0x7f090002;
    }
}
