package com.belbelix.sdk.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.ResponseStatus;

import java.util.Set;

/**
 * Life of one ad: runs the ad server's mediation commands, each through the adapter it builds,
 * keeps the ad's state, and hears the adapter's events through a BaseMediationAdapterListener,
 * which passes them to the notify methods.
 */
public abstract class BaseAd<A> {

  /**
   * Where the ad is in its life.
   */
  protected enum AdState {
    IDLE, LOADING, LOADED, FAILED, DESTROYED
  }

  @NonNull
  protected final Context context;
  @NonNull
  protected final String adUnitId;
  @NonNull
  protected final AdType adType;
  @NonNull
  protected final BannerSize bannerSize;
  @NonNull
  protected final Set<String> availableAdapters;
  @NonNull
  protected final AdUnitStorage adUnitStorage;
  @Nullable
  protected A adapter;
  @NonNull
  protected AdState adState = AdState.IDLE;
  @Nullable
  MediationCommand command;
  private long loadedAtMillis;

  protected BaseAd(@NonNull final Context context, @NonNull final String adUnitId, @NonNull final AdType adType,
      @NonNull final BannerSize bannerSize, @NonNull final Set<String> availableAdapters,
      @NonNull final AdUnitStorage adUnitStorage) {
    this.context = context;
    this.adUnitId = adUnitId;
    this.adType = adType;
    this.bannerSize = bannerSize;
    this.availableAdapters = availableAdapters;
    this.adUnitStorage = adUnitStorage;
  }

  /**
   * Runs one mediation command: its adapter loads and reports through its listener; one that can't
   * be built fails the ad.
   */
  @UiThread
  public void execute(@NonNull final MediationCommand command) {
    if (adState == AdState.DESTROYED) {
      return;
    }
    this.command = command;
    adState = AdState.LOADING;
    try {
      adapter = buildMediationAdapter(command);
    } catch (final InvalidConfigurationException e) {
      Logger.error("Can't run mediation command: " + e.getMessage());
      onFailed(ResponseStatus.ERROR);
    }
  }

  void onLoaded() {
    adState = AdState.LOADED;
    loadedAtMillis = System.currentTimeMillis();
    notifyOnAdLoaded();
  }

  void onFailed(@NonNull final ResponseStatus cause) {
    adState = AdState.FAILED;
    notifyOnAdFailed(cause);
  }

  public boolean isDestroyed() {
    return adState == AdState.DESTROYED;
  }

  /**
   * A loaded ad expires after the ad pool's ttl that the ad server sent for its unit.
   */
  public boolean isExpired() {
    final AdPoolSettings pool = adUnitStorage.getAdPoolSettings();
    return adState == AdState.LOADED && pool != null && pool.adUnitTtlMillis != null
        && System.currentTimeMillis() - loadedAtMillis >= pool.adUnitTtlMillis;
  }

  /**
   * Drops the adapter; later adapter events and commands are ignored.
   */
  public void destroy() {
    adapter = null;
    command = null;
    adState = AdState.DESTROYED;
  }

  @NonNull
  protected abstract A buildMediationAdapter(@NonNull MediationCommand command)
      throws InvalidConfigurationException;

  protected abstract void notifyOnAdLoaded();

  protected abstract void notifyOnAdFailed(@NonNull ResponseStatus cause);

  protected abstract void notifyOnAdOpened();

  protected abstract void notifyOnAdClosed();

  protected abstract void notifyOnAdClicked();
}
