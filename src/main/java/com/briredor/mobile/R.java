package com.briredor.mobile;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230854;
        public static int ic_launcher_foreground = 2131230855;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689502;
        public static int tile_label = 2131689612;
        public static int widget_label = 2131689615;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_BriredorMobile = 2131755310;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int crypto_widget_info = 2131886081;
        public static int data_extraction_rules = 2131886082;

        private xml() {
        }
    }
}
