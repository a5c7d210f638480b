// Stand-in for the maker's ad library (Google Mobile Ads underneath), which can't be had here.
package de.torvivex.ads.interfaces;

public interface BannerConfig {
    /**
     * Id of the ViewGroup in the activity that takes the banner.
     */
    int containerId();
}
