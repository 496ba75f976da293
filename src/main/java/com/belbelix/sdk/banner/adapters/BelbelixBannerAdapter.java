/*
 * Wraps an MRAID HTML ad as a banner. loadAd builds an MRAIDView from the HTML, and when that view
 * reports it has loaded, the adapter places it in the container and tells the mediation listener.
 * An invalidated flag is set by invalidateAd, interruptLoadAd or activity destruction. After that,
 * loads, impressions and the view callbacks that do work all return early. Activity pause and
 * resume are passed to the current view. Opening the browser from the ad counts as a click, which
 * is reported at most once.
 */
package com.belbelix.sdk.banner.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.mediation.BannerMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mraid.MRAIDNativeFeatureListener;
import com.belbelix.sdk.mraid.MRAIDView;
import com.belbelix.sdk.mraid.MRAIDViewListener;
import com.belbelix.sdk.network.parsers.Callbacks;

public class BelbelixBannerAdapter implements BannerMediationAdapter,
                                               MRAIDNativeFeatureListener, MRAIDViewListener {

  @NonNull
  private final Activity activity;
  @NonNull
  private final ViewGroup container;
  @NonNull
  private final String html;
  @NonNull
  private final Callbacks callbacks;
  @NonNull
  private final BannerMediationListener listener;
  @Nullable
  @VisibleForTesting
  MRAIDView mraidView;

  /**
   * Once set this is never cleared, so an adapter cannot be reloaded after invalidation.
   */
  private boolean invalidated;
  /**
   * Keeps onBannerClicked to a single call, even when the ad opens the browser several times.
   */
  private boolean clicked;

  public BelbelixBannerAdapter(@NonNull final Activity activity,
      @NonNull final ViewGroup container,
      @Nullable final String html,
      @NonNull final Callbacks callbacks,
      @NonNull final BannerMediationListener listener) throws InvalidConfigurationException {
    this.activity = activity;
    this.container = container;
    // Null or empty HTML is rejected here, so loadAd never builds a view without content.
    if (TextUtils.isEmpty(html)) {
      throw new InvalidConfigurationException(
          "MRAID controller received illegal one or more parameters");
    }
    this.html = html;
    this.callbacks = callbacks;
    this.listener = listener;
  }

  @Override
  @UiThread
  public void onActivityResumed() {
    if (mraidView != null) {
      mraidView.onResume();
    }
  }

  @Override
  @UiThread
  public void onActivityPaused() {
    if (mraidView != null) {
      mraidView.onPause();
    }
  }

  @Override
  @UiThread
  public void onActivityDestroyed() {
    invalidateAd();
  }

  @Override
  public void interruptLoadAd() {
    // Returning early means a second interrupt, or an interrupt after destruction, reports no
    // further failure.
    if (invalidated) {
      return;
    }
    invalidateAd();
    listener.onFailedToLoad(AdapterStatus.ERROR);
  }

  @Override
  public void invalidateAd() {
    invalidated = true;
    if (mraidView != null) {
      mraidView.destroy();
      // With the view nulled, later pause, resume and impression calls find nothing and do
      // nothing.
      mraidView = null;
    }
  }

  @Override
  @UiThread
  public void loadAd() {
    if (invalidated) {
      return;
    }
    // onStartLoad fires as soon as the view exists; the load finishes later through
    // mraidViewLoaded.
    mraidView = new MRAIDView(activity, html, this, this, false);
    listener.onStartLoad();
  }

  @Override
  @UiThread
  public void registerImpression() {
    if (invalidated) {
      return;
    }
    // An impression is reported only between loadAd and invalidation, while a view exists.
    if (mraidView != null) {
      listener.onBannerShow(callbacks.impressionUrls);
    }
  }

  @Override
  public void mraidViewLoaded(final MRAIDView mraidView) {
    if (invalidated) {
      return;
    }
    // The identity check ignores callbacks from any view that is no longer the current one, such
    // as the view replaced by a second loadAd call.
    if (mraidView == this.mraidView && this.mraidView != null) {
      // Clearing the container first leaves the ad as its only child.
      container.removeAllViews();
      container.addView(this.mraidView);
      listener.onBannerLoaded();
    }
  }

  @Override
  public void mraidViewClose(final MRAIDView mraidView) {
    if (invalidated) {
      return;
    }
    listener.onBannerClose();
  }

  @Override
  public void mraidViewUnload(final MRAIDView mraidView) {
    if (invalidated) {
      return;
    }
    // The view unloading is reported to the listener as a load failure with ERROR status.
    listener.onFailedToLoad(AdapterStatus.ERROR);
  }

  @Override
  public void mraidNativeFeatureCallTel(final String url) {
  }

  @Override
  public void mraidNativeFeatureCreateCalendarEvent(final String eventJSON) {
  }

  @Override
  public void mraidNativeFeaturePlayVideo(final String url) {
  }

  @Override
  public void mraidNativeFeatureOpenBrowser(final String url) {
    if (invalidated) {
      return;
    }
    // The browser opens on every call, while the click is counted only the first time.
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    if (!clicked) {
      clicked = true;
      listener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
    }
  }

  @Override
  public void mraidNativeFeatureStorePicture(final String url) {
  }

  @Override
  public void mraidNativeFeatureSendSms(final String url) {
  }

  @Override
  public void mraidViewExpand(final MRAIDView mraidView) {
  }

}
