/*
 * Contract for fetching the ad a GetServerAdCommand describes; load blocks on network I/O and must
 * run off the main thread, failing with IOException on transport errors or
 * ResponseParsingException on an unreadable reply.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.network.parser.ResponseParsingException;

import java.io.IOException;

/**
 * Loads the server ad a GetServerAdCommand asks for (blocking).
 */
public interface GetAdLoadable {

    @NonNull
    @WorkerThread
    ShowAdCommand load(@NonNull Context context, @NonNull GetServerAdCommand command)
            throws IOException, ResponseParsingException;
}
