package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;

import java.util.Collection;

/**
 * A native ad: its assets reach the callback, and the app's views that show them are registered
 * for impression and click tracking.
 */
public interface NativeAssetsAd extends NativeAssetsCachedAd {

    @Nullable
    NativeAssetsAdCallback getCallback();

    void setCallback(@Nullable NativeAssetsAdCallback callback);

    void registerViewForImpression(@NonNull View mainView);

    void registerViewsForClick(@NonNull Collection<View> clickableViews);

    void registerAdChoiceViewForClick(@NonNull View adChoiceView);

    void unregisterViews();

    void destroy();

    @Deprecated
    void reloadAd();
}
