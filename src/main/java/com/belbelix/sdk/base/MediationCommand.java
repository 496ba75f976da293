package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.nativeassets.NativeAssetsAdapter;
import com.belbelix.sdk.nativeassets.NativeAssetsMediationAdapter;

/**
 * One step of the ad server's mediation: it picks the adapter that the configurator's data
 * builds.
 */
public abstract class MediationCommand {

  @NonNull
  public abstract NativeAssetsMediationAdapter buildMediationAdapter(@NonNull NativeAssetsAdapter configurator)
      throws InvalidConfigurationException;
}
