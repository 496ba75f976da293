package com.belbelix.sdk.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.belbelix.sdk.mediation.BannerSize;

/**
 * A banner ad as its reuse check sees it: the context, size and container it renders into.
 */
public interface BannerAd {

  Context getContext();

  BannerSize getBannerSize();

  ViewGroup getContainerView();
}
