package jp.eldeza.apli.yamanotelinegamebomb;

public final class R {

    private R(){}

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int white = 2131034881;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131165323;
        public static int ic_launcher_foreground = 2131165324;
    }

    public static final class id {
        private id() {}

        public static int webview = 2131231205;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int content_main = 2131427357;
        public static int main = 2131427379;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class raw {
        private raw() {}

        public static int snd = 2131689472;
        public static int snd2 = 2131689473;
        public static int snd3 = 2131689474;
        public static int snd4 = 2131689475;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755036;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_YamanoteLineGameBomb = 2131820664;
        public static int Theme_YamanoteLineGameBomb = 2131821170;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
    }
}
