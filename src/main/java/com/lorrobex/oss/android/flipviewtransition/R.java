package com.lorrobex.oss.android.flipviewtransition;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int grid = 2131231127;
        public static final int icon = 2131231179;
        public static final int larrypage = 2131231203;
        public static final int larrypage_bio = 2131231204;
    }
    public static final class id {
        private id() {}

        public static final int viewFlipper = 2131297913;
    }
    public static final class layout {
        private layout() {}

        public static final int main = 2131427538;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 2131689578;
        public static final int hello = 2131690330;
    }
}
