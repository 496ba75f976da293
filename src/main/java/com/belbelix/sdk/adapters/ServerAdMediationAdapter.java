/*
 * Fetches a server ad off the UI thread and hands it to a banner adapter that the subclass builds.
 * loadAd starts a new thread that calls the GetAdLoadable, then posts the result to the main
 * looper; the result is null if the loader threw. There, onServerAd either builds and loads the
 * adapter or reports onFailedToLoad(ERROR). Once the adapter exists, interrupt, invalidate and
 * lifecycle calls are forwarded to it; before that they are dropped, except interruptLoadAd, which
 * reports the failure itself.
 */
package com.belbelix.sdk.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.banner.mediation.BannerMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.network.GetAdLoadable;

/**
 * Adapter for ads the ad server delivers: fetches the ad on a worker thread, then on the UI thread
 * has the subclass build the adapter that shows it and loads that; lifecycle calls go to it. Any
 * failure reaches the listener as onFailedToLoad(ERROR).
 */
public abstract class ServerAdMediationAdapter<L extends BannerMediationListener, A extends BannerMediationAdapter> {

  @NonNull
  protected final L mediationListener;
  @Nullable
  protected A adapter;
  @NonNull
  private final Activity activity;
  @NonNull
  private final GetServerAdCommand command;
  @NonNull
  private final GetAdLoadable getAdLoader;
  @NonNull
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Set by invalidateAd or by interruptLoadAd before an adapter exists. A fetch that completes
   * afterwards then builds no adapter and reports nothing.
   */
  private boolean invalidated;

  protected ServerAdMediationAdapter(@NonNull final Activity activity, @NonNull final GetServerAdCommand command,
      @NonNull final GetAdLoadable getAdLoader, @NonNull final L listener) {
    this.activity = activity;
    this.command = command;
    this.getAdLoader = getAdLoader;
    this.mediationListener = listener;
  }

  /**
   * Called on the main thread with the parsed server ad. Throwing InvalidConfigurationException
   * makes the load end with onFailedToLoad(ERROR).
   */
  protected abstract A initBelbelixAdapter(@NonNull ShowAdCommand showAdCommand)
      throws InvalidConfigurationException;

  @UiThread
  public void loadAd() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Stays null when the loader throws, so the posted callback takes the failure path.
        ShowAdCommand showAdCommand = null;
        try {
          showAdCommand = getAdLoader.load(activity, command);
        } catch (final Exception e) {
          Logger.error("Server ad not loaded: " + e);
        }
        final ShowAdCommand loaded = showAdCommand;
        // Posting to the main looper puts the invalidated check, the adapter building and every
        // listener call on the UI thread, whatever thread the fetch ran on.
        handler.post(new Runnable() {
          @Override
          public void run() {
            onServerAd(loaded);
          }
        });
      }
    }).start();
  }

  private void onServerAd(@Nullable final ShowAdCommand showAdCommand) {
    if (invalidated) {
      return;
    }
    // A null command from a failed fetch, like a configuration error, falls through to the single
    // failure report below.
    if (showAdCommand != null) {
      try {
        adapter = initBelbelixAdapter(showAdCommand);
        adapter.loadAd();
        return;
      } catch (final InvalidConfigurationException e) {
        Logger.error(e.getMessage());
      }
    }
    mediationListener.onFailedToLoad(AdapterStatus.ERROR);
  }

  /**
   * Without an adapter, the first call reports the failure and marks the ad invalidated, so the
   * pending fetch is ignored. A second call then reports nothing.
   */
  public void interruptLoadAd() {
    if (adapter != null) {
      adapter.interruptLoadAd();
    } else if (!invalidated) {
      invalidated = true;
      mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }
  }

  public void invalidateAd() {
    invalidated = true;
    if (adapter != null) {
      adapter.invalidateAd();
    }
  }

  public void onActivityResumed() {
    if (adapter != null) {
      adapter.onActivityResumed();
    }
  }

  public void onActivityPaused() {
    if (adapter != null) {
      adapter.onActivityPaused();
    }
  }

  public void onActivityDestroyed() {
    if (adapter != null) {
      adapter.onActivityDestroyed();
    }
  }
}
