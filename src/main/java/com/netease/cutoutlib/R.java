package com.netease.cutoutlib;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int icon_mp_pure_color_192 = 0x7f040000;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f080000;
    }

    public static final class style {
        private style() {}

        public static final int ActivityTheme = 0x7f090000;
    }
}
