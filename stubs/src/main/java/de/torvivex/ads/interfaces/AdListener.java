// Stand-in for the maker's ad library (Google Mobile Ads underneath), which can't be had here.
package de.torvivex.ads.interfaces;

import de.torvivex.ads.enums.ErrorCode;

public interface AdListener {
    BannerConfig config();

    boolean allowBanner();

    boolean allowInterstitial();

    AdLoadingView loadingView();

    void onError(ErrorCode errorCode);
}
