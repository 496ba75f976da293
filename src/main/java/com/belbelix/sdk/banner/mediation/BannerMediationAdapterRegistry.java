/*
 * Holds a fixed list of mediation config class names. When the class loads, it tries to
 * instantiate each one through MediationAdapterRegistry, and registers every success both locally
 * and in the shared registry. Any class whose creation throws is skipped. getAvailableAdapters
 * returns the names of registered configs that report themselves available. build looks up a
 * config by name, instantiates the banner adapter builder class that config names, and hands
 * creation to that builder. Unsupported or unloadable cases become InvalidConfigurationException.
 */
package com.belbelix.sdk.banner.mediation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterRegistry;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BannerMediationAdapterRegistry {

  /**
   * The list of known {@link MediationConfig} classes. Classes that cannot be created are
   * skipped and not registered.
   */
  @NonNull
  private final static List<String> adapterClassNames = Collections.unmodifiableList(
      Arrays.asList(
          "com.belbelix.sdk.mediation.admob.AdMobMediation",
          "com.belbelix.sdk.mediation.admob.DoubleClickAdxMediation",
          "com.belbelix.sdk.mediation.baidu.BaiduMediation",
          "com.belbelix.sdk.mediation.facebook.FacebookMediation",
          "com.belbelix.sdk.mediation.inlocomedia.InLocoMediaMediation",
          "com.belbelix.sdk.mediation.mopub.MopubMediation"
      ));

  /**
   * Filled only by the static block below and read by getAvailableAdapters.
   */
  @NonNull
  private final static Set<MediationConfig> registeredConfigs =
      new HashSet<MediationConfig>(adapterClassNames.size());

  private BannerMediationAdapterRegistry() {
  }

  static {
    // Runs once when the class initializes, so registration finishes before either static method
    // can run.
    for (final String className : adapterClassNames) {
      MediationConfig config;
      try {
        config = MediationAdapterRegistry.create(className, MediationConfig.class);
      } catch (final Exception e) {
        // skip configs that cannot be created
        continue;
      }
      registeredConfigs.add(config);
      // Adding to the shared registry lets build find this config by name through
      // MediationAdapterRegistry.get.
      MediationAdapterRegistry.add(config);
    }
  }

  /**
   * Provides the names of available mediation configs.
   *
   * @return a set with the names of all available mediation configs.
   */
  @NonNull
  public static Set<String> getAvailableAdapters() {
    final Set<String> names = new HashSet<String>(registeredConfigs.size());
    for (final MediationConfig config : registeredConfigs) {
      // Configs whose available() is false are left out. The caller gets a fresh read-only set.
      if ((config != null) && config.available()) {
        names.add(config.name());
      }
    }
    return Collections.unmodifiableSet(names);
  }

  @NonNull
  @UiThread
  public static BannerMediationAdapter build(@NonNull final String adapterName, @NonNull final Activity activity,
      @NonNull final ViewGroup viewGroup, @NonNull final AdRequestData adRequestData,
      @NonNull final BannerMediationListener listener, @NonNull final MediationLogger logger)
      throws InvalidConfigurationException {
    final MediationConfig mediationConfig = MediationAdapterRegistry.get(adapterName);
    final String adapterBuilderClassName = mediationConfig.getBannerAdapterBuilder();

    // An unavailable network and a network with no banner builder class both produce the same
    // exception message.
    if (!mediationConfig.available() || TextUtils.isEmpty(adapterBuilderClassName)) {
      throw new InvalidConfigurationException("[BannerAd] not supported on [" + adapterName + "]");
    }

    final BannerMediationAdapterBuilder adapterBuilder;
    try {
      // The builder is created by class name on each call rather than cached.
      adapterBuilder = MediationAdapterRegistry.create(adapterBuilderClassName,
          BannerMediationAdapterBuilder.class);
    } catch (final Exception exception) {
      // builder class cannot be created
      throw new InvalidConfigurationException("[BannerAd] not supported on [" + adapterName + "]");
    }

    return adapterBuilder.build(activity, viewGroup, mediationConfig, adRequestData, listener, logger);
  }

}
