/*
 * Banner subclass of a generic server-ad adapter. It stores the activity and container so that its
 * factory hook can pass them into a BelbelixBannerAdapter built from a show command's HTML and
 * callbacks. That inner adapter reports through the inherited mediationListener. Impression
 * registration is forwarded to it once it exists.
 */
package com.belbelix.sdk.banner.adapters;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.network.GetAdLoadable;

/**
 * Banner adapter for server-delivered ads. The superclass fetches the ad, and this class turns the
 * resulting show command into an BelbelixBannerAdapter.
 */
public class ServerAdBannerMediationAdapter
    extends ServerAdMediationAdapter<BannerMediationListener, BelbelixBannerAdapter>

    implements BannerMediationAdapter {

  @NonNull
  private final Activity activity;
  @NonNull
  private final ViewGroup container;

  public ServerAdBannerMediationAdapter(@NonNull final Activity activity,
      @NonNull final ViewGroup container, @NonNull final GetServerAdCommand command,
      @NonNull final GetAdLoadable getAdLoader, @NonNull final BannerMediationListener listener) {
    super(activity, command, getAdLoader, listener);
    this.activity = activity;
    this.container = container;
  }

  @Override
  @UiThread
  @CallSuper
  public void registerImpression() {
    // While the inherited adapter field is still null, the impression is dropped rather than
    // queued.
    if (adapter != null) {
      adapter.registerImpression();
    }
  }

  @Override
  protected BelbelixBannerAdapter initBelbelixAdapter(@NonNull final ShowAdCommand showAdCommand)
      throws InvalidConfigurationException {
    // Throws InvalidConfigurationException when the command carries empty HTML, because the
    // BelbelixBannerAdapter constructor rejects it.
    return new BelbelixBannerAdapter(activity, container, showAdCommand.getHtml(),
        showAdCommand.getCallbacks(), mediationListener);
  }

}
