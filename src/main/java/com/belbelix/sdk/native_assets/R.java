package com.belbelix.sdk.native_assets;

public final class R {

    private R() {
    }

    public static final class bool {

        private bool() {
        }

        public static final int avo_core_isTablet = 2131034116;

    }
}
