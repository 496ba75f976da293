package com.belbelix.sdk.network;

import android.support.annotation.NonNull;

/**
 * Mobile country and network code of the current operator.
 */
public class MobileNetworkOperatorParams {

    @NonNull
    public final String mcc;
    @NonNull
    public final String mnc;

    public MobileNetworkOperatorParams(@NonNull final String mcc, @NonNull final String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }
}
