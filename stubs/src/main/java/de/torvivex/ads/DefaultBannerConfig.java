// Stand-in for the maker's ad library (Google Mobile Ads underneath), which can't be had here.
package de.torvivex.ads;

import de.torvivex.ads.interfaces.BannerConfig;

public class DefaultBannerConfig implements BannerConfig {
    private final int containerId;

    public DefaultBannerConfig(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public int containerId() {
        return containerId;
    }
}
