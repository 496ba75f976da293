package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.BaseAd;
import com.belbelix.sdk.base.BaseMediationAdapterListener;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

import java.util.Collection;
import java.util.Collections;

/**
 * Concrete implementation of {@link NativeAssetsAd}.
 * Internal use only. Please do not call directly.
 */
public class NativeAssetsAdImpl extends BaseAd<NativeAssetsMediationAdapter>
        implements NativeAssetsAd {

    @NonNull
    private final NativeAssetsConfig config;

    @Nullable
    private NativeAssetsAdCallback callback = null;

    NativeAssetsAdImpl(@NonNull final Context context,
                       @NonNull final String adUnitId,
                       @NonNull final NativeAssetsConfig config,
                       @NonNull final AdUnitStorage adUnitStorage) {
        // Native ads pass the interstitial banner size and an empty adapter name set to the base
        // class instead of values of their own.
        super(context, adUnitId, AdType.NATIVE, BannerSize.BANNER_SIZE_INTERSTITIAL,
                Collections.<String>emptySet(), adUnitStorage);
        this.config = config;
    }

    /**
     * Get a {@link NativeAssetsAdCallback} for this given ad.
     *
     * @return callback that is used for controlling events.
     */
    @Nullable
    @Override
    public NativeAssetsAdCallback getCallback() {
        return callback;
    }

    /**
     * Set a callback {@link NativeAssetsAdCallback} for this given ad.
     *
     * @param callback that is used for controlling ad's lifecycle.
     */
    @Override
    public void setCallback(@Nullable final NativeAssetsAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Get the {@link NativeAssetsConfig} of this given ad.
     *
     * @return config this ad was created with.
     */
    @Override
    @NonNull
    public NativeAssetsConfig getConfig() {
        return config;
    }

    /**
     * Register views for impression tracking.
     *
     * @param mainView view to register for impression.
     */
    @Override
    public void registerViewForImpression(@NonNull final View mainView) {
        // All register and unregister methods only forward to the adapter. Before an adapter
        // exists the call is dropped and only logged; nothing is queued for later.
        if (adapter != null) {
            adapter.registerView(mainView);
        } else {
            Logger.error("Can't registerViewForImpression(). Cause it's not ready. State is " + adState);
        }
    }

    /**
     * Register views for click.
     *
     * @param clickableViews views to be clickable.
     */
    @Override
    public void registerViewsForClick(@NonNull final Collection<View> clickableViews) {
        if (adapter != null) {
            adapter.registerViews(clickableViews);
        } else {
            Logger.error("Can't registerViewsForClick(). Cause it's not ready. State is " + adState);
        }
    }

    /**
     * Register Ad Choice view for click.
     *
     * @param adChoiceView ad choice view to be registered for click.
     */
    @Override
    public void registerAdChoiceViewForClick(@NonNull final View adChoiceView) {
        if (adapter != null) {
            adapter.registerAdChoiceView(adChoiceView);
        } else {
            Logger.error("Can't registerAdChoiceViewForClick(). Cause it's not ready. State is " + adState);
        }
    }

    /**
     * Un-Register registered views.
     */
    @Override
    public void unregisterViews() {
        if (adapter != null) {
            adapter.unregisterViews();
        } else {
            Logger.error("Can't unregisterViews(). Cause it's not ready. State is " + adState);
        }
    }

    //region Lifecycle

    /**
     * Destroy a {@link NativeAssetsAd} and invalidate its internal resources.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    //endregion

    //region Internal implementation

    @Override
    @NonNull
    @UiThread
    protected NativeAssetsMediationAdapter buildMediationAdapter(@NonNull final MediationCommand mediationCommand) throws InvalidConfigurationException {
        // Each build gets a fresh listener tied to this mediationCommand, and the command then
        // builds the concrete adapter from the configurator.
        final MediationListener listener = new MediationListener(mediationCommand);
        final NativeAssetsAdapter configurator = new NativeAssetsAdapter(
                context, adUnitId, config.settings, adUnitStorage, listener);
        return mediationCommand.buildMediationAdapter(configurator);
    }

    @Override
    protected void notifyOnAdLoaded() {
        // A load counts as success only when the adapter yields assets. A missing adapter or null
        // assets becomes onAdFailed with ResponseStatus.ERROR. With no callback set the event is
        // lost and is not replayed by a later setCallback.
        if (callback != null) {
            final NativeAssets nativeAssets = (adapter != null) ? adapter.getAssets() : null;
            if (nativeAssets != null) {
                callback.onAdLoaded(this, nativeAssets);
            } else {
                Logger.error("Failed to load ");
                callback.onAdFailed(this, ResponseStatus.ERROR);
            }
        }
    }

    @Override
    protected void notifyOnAdFailed(@NonNull final ResponseStatus cause) {
        // As with every notify method, the event is dropped when no callback is set.
        if (callback != null) {
            callback.onAdFailed(this, cause);
        }
    }

    @Override
    protected void notifyOnAdOpened() {
        if (callback != null) {
            callback.onAdOpened(this);
        }
    }

    /**
     * Closing is never forwarded, so NativeAssetsAdCallback gets no close event.
     */
    @Override
    protected void notifyOnAdClosed() {
        //empty implementation
    }

    @Override
    protected void notifyOnAdClicked() {
        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    // Deprecated
    @Override
    @Deprecated
    @UiThread
    public void reloadAd() {
        // Does not reload anything; it only logs. Loading goes through NativeAssetsAdPool.load().
        Logger.error("`reloadAd()` call is deprecated. Please use `NativeAssetsAdPool.load()` method instead");
    }

    //endregion

    //region MediationAdapter.Listener implementation

    @VisibleForTesting
    final class MediationListener extends BaseMediationAdapterListener<NativeAssetsMediationAdapter, NativeAssetsAdImpl>
            implements NativeAssetsMediationListener {

        /**
         * Private, so only buildMediationAdapter creates listeners, each bound to this ad
         * instance.
         */
        private MediationListener(@NonNull final MediationCommand mediationCommand) {
            super(NativeAssetsAdImpl.this, mediationCommand);
        }
    }

    //endregion
}
