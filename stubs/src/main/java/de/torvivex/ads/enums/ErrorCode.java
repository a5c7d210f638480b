// Stand-in for the maker's ad library (Google Mobile Ads underneath), which can't be had here.
package de.torvivex.ads.enums;

public enum ErrorCode {
    BANNER_NOT_ALLOWED,
    INTERSTITIAL_NOT_ALLOWED,
    NO_CONSENT,
    NO_CONTAINER,
    INTERSTITIAL_NOT_LOADED,
}
