// Stand-in for the maker's ad library (Google Mobile Ads underneath), which can't be had here.
// Placeholder ads load at once, so nothing is shown while loading.
package de.torvivex.ads.interfaces;

public interface AdLoadingView {
}
