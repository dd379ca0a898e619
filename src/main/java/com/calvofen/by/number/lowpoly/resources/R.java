package com.calvofen.by.number.lowpoly.resources;

public final class R {
    public static final class color {
        public static final int ic_launcher_background = 0x7f0a0024;
    }
    public static final class drawable {
        public static final int app_icon = 0x7f020056;
        public static final int ic_launcher_foreground = 0x7f02006d;
    }
}
