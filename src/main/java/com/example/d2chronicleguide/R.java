package com.example.d2chronicleguide;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int black = 0x7f020002;
        public static int purple_200 = 0x7f020007;
        public static int purple_500 = 0x7f020008;
        public static int purple_700 = 0x7f020009;
        public static int teal_200 = 0x7f02000a;
        public static int teal_700 = 0x7f02000b;
        public static int white = 0x7f02000e;
    }

    public static final class drawable {
        private drawable() {}
        public static int amn_rune = 0x7f040001;
        public static int ber_rune = 0x7f040002;
        public static int cham_rune = 0x7f040003;
        public static int dol_rune = 0x7f040004;
        public static int el_rune = 0x7f040005;
        public static int eld_rune = 0x7f040006;
        public static int eth_rune = 0x7f040007;
        public static int fal_rune = 0x7f040008;
        public static int gul_rune = 0x7f040009;
        public static int hel_rune = 0x7f04000a;
        public static int ic_launcher_background = 0x7f040011;
        public static int ic_launcher_foreground = 0x7f040012;
        public static int io_rune = 0x7f040013;
        public static int ist_rune = 0x7f040014;
        public static int ith_rune = 0x7f040015;
        public static int jah_rune = 0x7f040016;
        public static int ko_rune = 0x7f040017;
        public static int lem_rune = 0x7f040018;
        public static int lo_rune = 0x7f040019;
        public static int lum_rune = 0x7f04001a;
        public static int mal_rune = 0x7f04001b;
        public static int nef_rune = 0x7f04001c;
        public static int ohm_rune = 0x7f04002a;
        public static int ort_rune = 0x7f04002b;
        public static int pul_rune = 0x7f04002c;
        public static int ral_rune = 0x7f04002d;
        public static int shael_rune = 0x7f04002e;
        public static int sol_rune = 0x7f04002f;
        public static int sur_rune = 0x7f040030;
        public static int tal_rune = 0x7f040031;
        public static int thul_rune = 0x7f040032;
        public static int tir_rune = 0x7f040033;
        public static int um_rune = 0x7f040034;
        public static int vex_rune = 0x7f040035;
        public static int zod_rune = 0x7f040036;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_foreground = 0x7f080001;
        public static int ic_launcher_round = 0x7f080002;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
        public static int search_hint = 0x7f090002;
        public static int filter_all = 0x7f090003;
        public static int filter_unmade = 0x7f090004;
        public static int filter_made = 0x7f090005;
        public static int sort_a_to_z = 0x7f090006;
        public static int sort_low_to_high = 0x7f090007;
    }

    public static final class style {
        private style() {}
        public static int Theme_D2ChronicleGuide = 0x7f0a0009;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;
    }
}
