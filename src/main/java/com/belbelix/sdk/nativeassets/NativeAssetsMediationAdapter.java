package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.nativeassets.model.NativeAssets;

import java.util.Collection;

/**
 * Contract of one native ad adapter: its assets and the views that track them.
 */
public interface NativeAssetsMediationAdapter {

    void registerView(@NonNull View view);

    void registerViews(@NonNull Collection<View> views);

    void registerAdChoiceView(@NonNull View view);

    void unregisterViews();

    @Nullable
    NativeAssets getAssets();
}
