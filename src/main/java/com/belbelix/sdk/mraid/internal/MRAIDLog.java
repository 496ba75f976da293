package com.belbelix.sdk.mraid.internal;

import com.belbelix.sdk.logger.Logger;

/**
 * MRAID debug log, through the SDK's Logger.
 */
public final class MRAIDLog {

    private MRAIDLog() {
    }

    public static void d(final String tag, final String msg) {
        Logger.debug(tag + ": " + msg);
    }
}
