package org.tellevo.ads.core;

@SuppressWarnings({"unused"})
public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int wgt_slide_in_left = 0x7f01003c;
        public static final int wgt_slide_out_right = 0x7f01003d;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int wgt_ic_close = 0x7f0804b7;
        public static final int wgt_ic_close_countdown = 0x7f0804b8;
    }

    public static final class id {
        private id() {
        }

        public static final int wgt_ad_container = 0x7f0a091f;
        public static final int wgt_iv_ad_close = 0x7f0a0920;
    }

    public static final class layout {
        private layout() {
        }

        public static final int wgt_activity_ads = 0x7f0d029c;
    }
}
