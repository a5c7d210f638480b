/*
 * Concrete games list created through getInstance; it ignores product lists by leaving
 * onInAppAvailable empty.
 */
package com.tortaria.chess.frags;

import androidx.fragment.app.Fragment;

import de.torvivex.inapp.InAppProduct;

import java.util.List;

public class GamesListFragmentWithPayment extends GamesListFragment {

    public static Fragment getInstance() {
        return new GamesListFragmentWithPayment();
    }

    @Override
    public void onInAppAvailable(List<InAppProduct> products) {

    }
}
